/*
 * Builds the header of a user's profile page and fills it from a user response. The layout is
 * inflated and its views are bound in the constructor. bindUserResponse then fills the avatar,
 * name, tags, roles, follow counts, the visitor area and the follow/chat buttons from one user.
 * Portrait cards are filled separately through bindPortraitCards. A scrolling parent feeds its
 * scroll offset to checkCollapsed and updateChildrenAlpha to fade the children and to decide when
 * the header counts as collapsed, while onSizeChanged resizes every view in attachedView to follow
 * the header. Click handlers open chat, pictures, user lists, profiles or URLs, and several of
 * them also send stat tracking events.
 */
package com.weltatix.jike.business.personal.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.math.MathUtils
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.view.longClicks
import com.weltatix.jike.business.chat.message.ChatNavigator
import com.weltatix.jike.business.dynamicentries.DynamicEntryManager
import com.weltatix.jike.business.personal.card.PortraitCardsHolder
import com.weltatix.jike.business.picture.model.PicturePayload
import com.weltatix.jike.business.picture.ui.AvatarPictureActivity
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.click.view.NightConstraintLayout
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.ClipboardUtil
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.personal.BasePortraitCard
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.data.server.response.user.UserResponse
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.helper.CountFormatter
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.ui.image.ImageOptions
import com.weltatix.jike.ui.presenter.FollowPresenter
import com.weltatix.jike.view.widget.FollowButton
import com.weltatix.jike.view.widget.UserTagView
import com.weltatix.jike.view.widget.UserTopicRoleView
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.attachTouchFeedback
import com.weltatix.jike.widget.view.FlowLayout
import com.weltatix.jike.widget.view.ViewDecorator
import com.weltatix.jike.widget.view.badge.BadgeImageView
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.android.sdk.core.view.updateMargin
import io.belvinor.jellow.R

class PersonalHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    NightConstraintLayout(context, attrs, defStyle) {

    @BindView(R.id.bottom_space)
    lateinit var bottomSpace: View

    @BindView(R.id.iv_avatar)
    lateinit var ivAvatar: BadgeImageView

    @BindView(R.id.tv_edit_personal)
    lateinit var tvEditPersonal: View

    @BindView(R.id.tv_username)
    lateinit var tvUsername: TextView

    @BindView(R.id.tv_description)
    lateinit var tvDescription: TextView

    @BindView(R.id.tv_relation_msg)
    lateinit var tvRelationMessage: TextView

    @BindView(R.id.lay_medal_tags)
    lateinit var layMedalTags: FlowLayout

    @BindView(R.id.lay_tags)
    lateinit var layTags: FlowLayout

    @BindView(R.id.btn_follow)
    lateinit var btnFollow: FollowButton

    @BindView(R.id.lay_roles)
    lateinit var layRoles: ViewGroup

    @BindView(R.id.tv_followed)
    lateinit var tvFollowed: TextView

    @BindView(R.id.tv_following)
    lateinit var tvFollowing: TextView

    @BindView(R.id.lay_portrait_card)
    lateinit var layPortraitCard: View

    @BindView(R.id.lay_recommend_user)
    lateinit var layRecommendUser: ViewGroup

    @BindView(R.id.btn_chat)
    lateinit var btnChat: View

    @BindView(R.id.iv_dynamic)
    lateinit var ivDynamic: ImageView

    /**
     * Wraps layPortraitCard and fills it in bindPortraitCards; it is assigned in init after
     * ButterKnife has bound the views, because it needs layPortraitCard.
     */
    private val portraitCardBinder: PortraitCardsHolder

    /**
     * Every view in attachedView takes the header's new width, and the header's height minus the
     * visible portrait-card height plus 10dp. For example, with h=600px and a visible card area
     * 150px tall, each view gets 450px + dip(10).
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        attachedView.forEach {
            val params = it.layoutParams
            params.width = w
            val portraitCardsHeight = if (layPortraitCard.visibility == View.VISIBLE) layPortraitCard.measuredHeight else 0
            params.height = h - portraitCardsHeight + context.dip(10)
            it.layoutParams = params
        }
    }

    /**
     * Views whose size follows the header in onSizeChanged; its initializer runs before the init
     * block below because property initializers and init blocks run in source order.
     */
    val attachedView: List<View> = mutableListOf()

    init {
        inflate(context, R.layout.header_personal_page, this)
        // Binding must come before any use of the @BindView fields, including the decorators and
        // the PortraitCardsHolder below.
        ButterKnife.bind(this)

        ViewDecorator.newStroke(R.color.white_ar60)
            .setCornerRadius(Float.MAX_VALUE)
            .setStrokeWidth(1f)
            .bind(btnChat)
        btnChat.attachTouchFeedback(ScaleTouchFeedback())
        btnFollow.attachTouchFeedback(ScaleTouchFeedback())
        portraitCardBinder = PortraitCardsHolder(layPortraitCard)
    }

    private fun isCurrentUser(user: User): Boolean {
        return UserManager.getInstance().isCurrentUser(user)
    }

    /**
     * Chooses the name put into the follower and following list titles: the "me" string for the
     * signed-in user, otherwise user.thirdPerson().
     */
    private fun getDisplayName(user: User): String {
        return if (isCurrentUser(user)) {
            ResUtil.getString(R.string.me)
        } else {
            user.thirdPerson()
        }
    }

    /**
     * isFirstionLoad only decides whether bindVisitInfo sends a view-tracking event.
     */
    fun bindUserResponse(response: UserResponse, isFirstionLoad: Boolean) {
        val user = response.user
        bindAvatar(user)
        bindUserInfo(user, response.relationMessage)
        bindStats(user)
        bindVisitInfo(user, isFirstionLoad)
        bindFollowAndChat(user)
    }

    /**
     * Follow and chat controls are made visible, and the chat click is wired, only when the
     * profile belongs to another user; for the signed-in user this method changes nothing.
     */
    private fun bindFollowAndChat(user: User) {
        if (!isCurrentUser(user)) {
            btnFollow.visibility = View.VISIBLE
            btnChat.visibility = View.VISIBLE
            btnChat.clicks().subscribe {
                ChatNavigator.openUserChat(context, user)
            }
            // The presenter is handed the follow button and the user, and drives the button from
            // there.
            FollowPresenter(btnFollow, user, false)
        }
    }

    fun bindPortraitCards(cards: List<BasePortraitCard>) {
        // portraitCardBinder.setData runs only when takeIfVisible returns the view for a non-empty
        // card list; an empty list never reaches setData.
        layPortraitCard.takeIfVisible { cards.isNotEmpty() }?.also {
            portraitCardBinder.setData(cards)
        }
    }

    /**
     * Collapsed means the scroll offset plus the total bar height has reached the bottom of
     * bottomSpace. For example, with bottom 800, bars 80 and progress 720, the sum 800 >= 800
     * gives true. A bottom of 0 (not yet laid out) always gives false.
     */
    fun checkCollapsed(progress: Int, isCollapsed: (Boolean) -> Unit) {
        val collapsed = (bottomSpace.bottom > 0
            && progress + StatusBarUtils.getTotalBarHeight() >= bottomSpace.bottom)
        isCollapsed(collapsed)
    }

    /**
     * layRecommendUser fades against its bottom edge and every other child against its top edge,
     * so the recommend row stays visible longer; layPortraitCard keeps its alpha.
     */
    fun updateChildrenAlpha(progress: Float, up: Boolean) {
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child == layRecommendUser) {
                applyAlpha(child, progress, up, child.bottom)
            } else if (child != layPortraitCard) {
                applyAlpha(child, progress, up, child.top)
            }
        }
    }

    /**
     * The fraction is progress divided by the edge position, clamped to 0..1. Scrolling up forces
     * 0; otherwise 1 - fraction is doubled below 0.5 and set to 1 above it. For example, with
     * top=100, progress 30 gives 0.7 and so alpha 1, and progress 80 gives 0.2 and so alpha 0.4.
     */
    private fun applyAlpha(child: View, progress: Float, up: Boolean, top: Int) {
        child.alpha = MathUtils.clamp(progress / top, 0f, 1f).let { fraction ->
            if (up) 0f else 1 - fraction
        }.let {
            if (it > 0.5f) 1f else it * 2
        }
    }

    private fun bindAvatar(user: User) {
        val options = ImageOptions.buildDefault()
        options.scrollable = true
        options.showDivider = false
        options.showPlaceholder = false
        options.enabled = false
        options.topOffset = 0
        options.hasTopLine = true
        AvatarLoader.loadAvatar(user, ivAvatar, options)
        // The avatar opens the picture viewer only when the user has an avatar image with a
        // non-empty URL; otherwise no click handler is attached.
        user.avatarImage?.takeUnless {
            it.picUrl.isNullOrEmpty()
        }?.also { avatarImage ->
            RxView.clicks(ivAvatar).subscribe {
                // Requires the hosting activity to be an RgGenericActivity; the cast throws for
                // any other activity.
                val pageName = (ContextUtils.getActivity(context) as RgGenericActivity<*>).currentPageName
                val payload = PicturePayload(avatarImage, ivAvatar, user.username, pageName)
                // density is set to half the avatar's pixel height, so a 120px avatar gives 60f.
                payload.density = ivAvatar.height / 2f
                Navigator.openPicture(context, payload, AvatarPictureActivity::class.java)
            }
        }
    }

    private fun bindUserInfo(user: User, relationMessage: String?) {
        // The edit entry is wired and outlined only when takeIfVisible returns it for the
        // signed-in user.
        tvEditPersonal.takeIfVisible { isCurrentUser(user) }?.also { view ->
            view.clicks().subscribe {
                Navigator.openEditPersonalInfo(view.context)
            }
            ViewDecorator.newStroke(R.color.white)
                .setStrokeWidth(1f)
                .setCornerRadius(Float.MAX_VALUE)
                .bind(view)
        }

        tvUsername.text = user.screenName()

        tvDescription.takeIfVisible { !user.bio.isNullOrEmpty() }?.text = CountFormatter.removeBlankLines(user.bio)

        // The relation message is shown only for unverified users who have a non-empty message.
        tvRelationMessage.takeIfVisible { !relationMessage.isNullOrEmpty() && !user.isVerified }?.text = relationMessage

        val medalTags = user.profileTags.filter { it.isMedalTag }
        // Medal tags get their own row only when there are at least two of them. In that case they
        // are removed from user.profileTags, so the general tag row below does not repeat them;
        // with fewer than two they stay in the general row.
        layMedalTags.takeIfVisible { medalTags.size >= 2 }?.also {
            // This mutates the User object passed in, so binding the same user again sees a tag
            // list that no longer holds these medals.
            user.profileTags.removeAll(medalTags)
            it.removeAllViews()
            medalTags.forEach { tag ->
                val view = UserTagView(context)
                view.setData(tag)
                it.addView(view)
            }
        }

        val tags = user.profileTags
        layTags.takeIfVisible { tags.isNotEmpty() }?.also {
            it.removeAllViews()
            tags.forEach { tag ->
                val view = UserTagView(it.context)
                view.setData(tag)
                it.addView(view)
            }
        }

        // A long press copies the displayed screen name to the clipboard and shows a toast.
        tvUsername.longClicks().subscribe {
            val text = tvUsername.text.takeIf { childCount != 0 }
            text?.let {
                ClipboardUtil.copyText(it.toString())
                Toaster.showText("昵称已复制")
            }
        }

        // A verified user gets a verification row first. Each topic role after it gets a 5dp top
        // margin, and so does the first role when a verification row precedes it.
        layRoles.takeIfVisible { user.isVerified || user.topicRoles.isNotEmpty() }?.also {
            it.removeAllViews()
            if (user.isVerified) {
                val view = UserTopicRoleView(it.context)
                view.setVerifyMessage(user.verifyMessage)
                it.addView(view)
            }
            user.topicRoles.forEachIndexed { index, topicRole ->
                val view = UserTopicRoleView(it.context)
                view.setData(topicRole)
                it.addView(view)
                if (index != 0 || user.isVerified) {
                    view.updateMargin(top = it.context.dip(5))
                }
            }
        }
        // When the check-in entry refreshes, the dynamic icon is updated through
        // refreshDynamicEntry.
        DynamicEntryManager.refreshCheckInEntry {
            refreshDynamicEntry()
        }
    }

    fun bindStats(user: User) {
        findViewById<View>(R.id.line).visibility = View.VISIBLE
        // Each click first binds the stat sid to the view's context, then passes the block a title
        // formatted with getDisplayName and the profile's username.
        fun visitorTrackBinder(v: View, sid: String, @StringRes titleRes: Int, block: (String, String) -> Unit) =
            v.clicks().subscribe {
                ServiceHub.getStatService().bindSid(v.context, sid)
                block(ResUtil.getFormattedString(titleRes, getDisplayName(user)), user.username)
            }

        val count = user.statsCount
        // Counts are capped at 99999. For 123 the text is "123 被关注" (7 chars); chars 0..4, the
        // number and its space, are bold, and the last 3 chars, the label, are drawn at 0.9 size.
        tvFollowed.text = SpannableString(Math.min(count.followedCount, 99999).toString() + " 被关注").apply {
            setSpan(StyleSpan(Typeface.BOLD), 0, length - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(RelativeSizeSpan(0.9f), length - 3, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // Same layout as above with a 2-character label, so the bold span ends 2 chars before the
        // end.
        tvFollowing.text = SpannableString(Math.min(count.followingCount, 99999).toString() + " 关注").apply {
            setSpan(StyleSpan(Typeface.BOLD), 0, length - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(RelativeSizeSpan(0.9f), length - 2, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        visitorTrackBinder(
            tvFollowed,
            "profile_page_followers",
            R.string.followers_of_who
        ) { title, username ->
            Navigator.openUserList(context, title, "/userRelation/getFollowerList", username)
        }

        visitorTrackBinder(
            tvFollowing,
            "profile_page_followings",
            R.string.followings_of_who
        ) { title, username ->
            Navigator.openUserList(context, title, "/userRelation/getFollowingList", username)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindVisitInfo(user: User, isFirstionLoad: Boolean) {
        // Visit info exists here only for the signed-in user; for anyone else it is null, and the
        // early return below skips the whole visitor area.
        val profileVisitInfo = user.takeIf { isCurrentUser(it) }?.profileVisitInfo
        val layVisit = findViewById<View>(R.id.lay_visit)
            .takeIfVisible { profileVisitInfo != null } ?: return
        // Reaching this line means takeIfVisible returned the view for a non-null
        // profileVisitInfo, which the !! relies on.
        val todayVisited = profileVisitInfo!!.todayCount
        val latestVisitor = profileVisitInfo.latestVisitor
        val latestVisitorLyWrapper = layVisit.findViewById<View>(R.id.group_latest_visit)
            .takeIfVisible { latestVisitor != null }
        latestVisitorLyWrapper?.also {
            val iv = layVisit.findViewById<ImageView>(R.id.iv_latest_visitor_avatar)
            AvatarLoader.loadAvatar(latestVisitor!!, iv, ImageOptions.buildDefault().apply {
                this.showDivider = false
            })
        }
        // Counts above 99999 show as "99999+".
        val todayVisitedStr = if (todayVisited > 99999) {
            "99999+"
        } else {
            todayVisited.toString()
        }
        layVisit.findViewById<TextView>(R.id.tv_today_visited).apply {
            // "今日访客 " is 5 chars, so the colour span starts at index 5 and covers only the count;
            // for "120" that is chars 5..8.
            text = SpannableString("今日访客 $todayVisitedStr").apply {
                setSpan(
                    ForegroundColorSpan(layVisit.context.color(R.color.divider_gray)),
                    5,
                    todayVisitedStr.length + 5,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        ViewDecorator.newCornerFill(R.color.black_ar50)
            .setRadius(Float.MAX_VALUE)
            .setCornerFlags(9)
            .bind(layVisit)

        // A click opens the latest visitor's profile when there is one, and tracks the click
        // either way.
        layVisit.clicks().subscribe {
            latestVisitor?.also {
                Navigator.openProfile(layVisit.context, it)
            }
            ServiceHub.getStatService().trackClickArgs(buildVisitorTrackParams(latestVisitor, todayVisited))
        }
        if (isFirstionLoad) {
            ServiceHub.getStatService().trackViewArgs(buildVisitorTrackParams(latestVisitor, todayVisited))
        }
    }

    /**
     * extra_id is the latest visitor's username, or an empty string when there is none; content is
     * today's raw visit count, not the capped text.
     */
    private fun buildVisitorTrackParams(visitor: User?, todayVisited: Int): PageTrack {
        return PageTrack.of("visitor_area", ServiceHub.statService.getViewName(this))
            .addParams(
                mapOf(
                    "extra_id" to (visitor?.username ?: ""),
                    "content" to todayVisited
                )
            )
    }

    private fun refreshDynamicEntry() {
        val hasEntry = DynamicEntryManager.checkInEntry != null
        // Visibility is written only when it differs from whether a check-in entry exists.
        if (hasEntry != (ivDynamic.visibility == View.VISIBLE)) {
            ivDynamic.visibility = if (hasEntry) View.VISIBLE else View.GONE
        }
        // With an entry present, the icon is loaded from its URL, a click opens its URL and tracks
        // the URL and title, and trackCheckInEntry is called with the context name on every
        // refresh.
        DynamicEntryManager.checkInEntry?.also {
            val contextStr = ServiceHub.getStatService().getContextName(context)
            RgGlideRequests.with(ivDynamic)
                .load(it.iconUrl)
                .into(ivDynamic)
            RxView.clicks(ivDynamic).subscribe { _ ->
                Navigator.openUrl(context, it.url)
                ServiceHub.getStatService().trackClickArgs(
                    PageTrack.FACTORY.of("dynamic_entry", contextStr)
                        .addParams(
                            mapOf(
                                "url" to it.url,
                                "text" to it.title
                            )
                        )
                )
            }
            DynamicEntryManager.trackCheckInEntry(contextStr)
        }
    }

}
