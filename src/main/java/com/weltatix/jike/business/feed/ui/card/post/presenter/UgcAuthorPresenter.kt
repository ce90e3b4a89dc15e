/*
 * Fills the author header of a feed card: avatar, name with an action phrase, a subtitle or time
 * line, place, distance and a "more" menu. The constructor binds the views and registers the
 * avatar, place and user-info click handlers once. Each bind call then replaces the stored message
 * that those handlers read. A style type chosen per presenter decides which optional parts show.
 * Until the first bind, avatar taps can only shake the avatar, and place taps do nothing.
 */
package com.weltatix.jike.business.feed.ui.card.post.presenter

import com.weltatix.jike.business.feed.ui.card.supportSubtitle
import com.weltatix.jike.business.feed.ui.card.showTime
import com.weltatix.jike.business.feed.ui.card.showMore
import com.weltatix.jike.business.feed.ui.card.showLocation
import com.weltatix.jike.business.feed.ui.card.isTimeVisible
import com.weltatix.jike.business.feed.ui.card.baseStyle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.feed.ui.card.FeedCardDislikeMenu
import com.weltatix.jike.business.personalupdate.ui.AppBarVisibilityCallback
import com.weltatix.jike.business.user.SingleUserSliceTextBuilder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.click.view.DaTextView
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import com.weltatix.jike.data.server.meta.type.message.UgcMessage
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.StyleType
import com.weltatix.jike.global.ugcTimeStr
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.view.widget.dialog.MultiStepMenuDialog
import com.weltatix.jike.widget.view.slicetext.SliceTextView
import com.weltatix.jike.widget.view.slicetext.TextSlice
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.core.view.setAllVisibleOrGone
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R
import io.reactivex.Observable

/**
 * getActionStr supplies the text placed right after the user's name, such as the action the author
 * took.
 */
class UgcAuthorPresenter<T : UgcMessage>(private val vh: ExposureViewHolder<T>, private val styleType: StyleType,
        private val getActionStr: ((T) -> String)) {

    private val baseStyle = styleType.baseStyle()
    /**
     * This is null unless the adapter implements AppBarVisibilityCallback, and in that case avatar
     * taps always go to the profile path.
     */
    private val appBarCallback = vh.adapterRaw as? AppBarVisibilityCallback
    /**
     * The click handlers are registered once in init, so they read this field to act on whichever
     * message was bound last.
     */
    private var message: UgcMessage? = null

    @BindView(R.id.iv_avatar)
    lateinit var ivAvatar: ImageView

    @BindView(R.id.stv_username)
    lateinit var stvUsername: SliceTextView

    @BindView(R.id.tv_subtitle)
    lateinit var tvSubtitle: DaTextView

    @BindView(R.id.iv_poi)
    lateinit var ivPoi: View

    @BindView(R.id.tv_poi)
    lateinit var tvPoi: TextView

    @BindView(R.id.iv_more)
    lateinit var ivMore: View

    @BindView(R.id.lay_user_info)
    lateinit var layUserInfo: View

    @BindView(R.id.tv_distance)
    lateinit var tvDistance: TextView

    init {
        // This must run before any of the lateinit views above are used, because the lines below
        // touch them at once.
        ButterKnife.bind(this, vh.itemView)

        stvUsername.setTag(R.id.slice_text_root_view, vh.itemView)

        RxView.clicks(ivAvatar).subscribe {
            // The app-bar check comes first, so while the bar is visible a tap only shakes the
            // avatar and never opens the profile.
            when {
                appBarCallback?.isAppBarVisible() == true -> {
                    val context = ivAvatar.context
                    val anim = AnimationUtils.loadAnimation(context, R.anim.shake)
                    ivAvatar.startAnimation(anim)
                }
                message != null -> {
                    Navigator.openProfile(ivAvatar.context, message!!.user)

                    ServiceHub.statService.trackClickWithMap(message!!, "view_user", mapOf(message!!.user.readStatusTrack))
                }

            }
        }

        // The pin icon and the place name share one handler. It navigates only for an OriginalPost
        // that has a poi with a non-null poiId.
        Observable.merge(tvPoi.clicks(), ivPoi.clicks())
                .subscribe {
                    when {
                        message is OriginalPost -> {
                            val m = message as OriginalPost
                            if (m.hasPoi()) {
                                m.poi.poiId?.let {
                                    Navigator.openPoiAroundPosts(tvPoi.context, it)
                                }
                            }
                        }
                    }
                }

        // A tap on the user-info area is passed on to the whole card's own click handling.
        RxView.clicks(layUserInfo).subscribe {
            vh.itemView.performClick()
        }
    }

    fun bind(message: T, sourceRecommendSubtitle: String) {
        this.message = message

        // Here message is already stored but the views keep the previous item's content, because
        // bind returns before updating them.
        if (message.user == null) {
            val e = IllegalStateException(String.format("user message %s %s user is null", message.id, message.type))
            Logger.instance().error(e)
            return
        }

        AvatarLoader.loadAvatar(message.user, ivAvatar)

        stvUsername.updateSlices {
            val ss = ArrayList<TextSlice>()

            // user name
            SingleUserSliceTextBuilder(message.user).run {
                setColorRes(stvUsername.context.color(R.color.jike_text_dark_gray))
                // A tap on the name reuses the avatar's click logic, including the shake while the
                // app bar is visible.
                setClickListener { ivAvatar.performClick() }
                ss.addAll(toSliceTexts(stvUsername))
            }
            // user action
            getActionStr(message)
                    .let { ss.add(TextSlice(it)) }
            stvUsername.setSlices(ss)
        }

        // 滚动副标题
        val scrollingSubtitles = message.scrollingSubtitles
        val subtitle = scrollingSubtitles.firstOrNull()
        // With no scrolling subtitle, both values fall back to empty strings, so showSubtitle
        // becomes false and isRecommend stays false.
        val (subtitleText, type) = subtitle?.let { it.text to it.type } ?: "" to ""
        val isRecommend = type.equals("RECOMMEND", true)
        val showSubtitle = subtitleText.isNotEmpty()
                && baseStyle !in listOf(StyleType.PERSONAL_UPDATE_ORIGINAL_POST, StyleType.PERSONAL_UPDATE_QA, StyleType.PERSONAL_UPDATE_REPOST)
                && styleType.supportSubtitle()
        // 显示时间
        val showTime = styleType.showTime() && styleType.isTimeVisible()

        // The view is hidden unless a subtitle or the time may show. When it is shown, a non-empty
        // sourceRecommendSubtitle comes first, then the scrolling subtitle, then the time. So a
        // source subtitle alone never makes it visible.
        tvSubtitle.takeIfVisible { showSubtitle || showTime }?.apply {
            addNightAction {
                when {
                    sourceRecommendSubtitle.isNotEmpty() -> {
                        text = sourceRecommendSubtitle
                        setTextColor(context.color(R.color.jike_orange))
                    }
                    showSubtitle -> {
                        text = subtitleText
                        setTextColor(context.color(if (isRecommend) R.color.jike_orange else R.color.jike_text_light_gray))
                    }
                    else -> {
                        text = message.createdAt.ugcTimeStr(styleType)
                        setTextColor(context.color(R.color.jike_text_light_gray))
                    }
                }
            }
        }

        // setAllVisibleOrGone returns its predicate's result, so the cast and the name assignment
        // only run once the message is known to be an OriginalPost with a poi.
        listOf(ivPoi, tvPoi).setAllVisibleOrGone { styleType.showLocation() && message is OriginalPost && message.hasPoi() }
                .takeIf { it }?.let {
                    tvPoi.text = (message as OriginalPost).poi.name
                }

        // A view event for the location is tracked on every bind where the distance is shown.
        tvDistance.takeIfVisible { styleType.showLocation() && message is OriginalPost && message.hasDistance() }?.run {
            text = (message as OriginalPost).distance

            ServiceHub.statService.trackView(message, "view_location")
        }

        // The dislike menu is built when the tap happens, from the view holder. The chosen option
        // is reported together with the presenter's current message.
        ivMore.takeIfVisible { styleType.showMore() }?.clicks()?.subscribe {
            val menuSelections = FeedCardDislikeMenu(vh).buildMenuSelections()
            MultiStepMenuDialog(ivMore)
                    .addSelections(menuSelections)
                    .show { FeedCardDislikeMenu.reportDislikeContent(message, it) }

        }

    }
}
