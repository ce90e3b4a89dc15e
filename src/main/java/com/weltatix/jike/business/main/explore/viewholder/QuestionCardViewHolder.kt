/*
 * Binds an explore card for a question: its author, title, content, a background image and a
 * horizontal strip of answer bullets. bindViews wires the clicks once per holder, and each handler
 * reads the currently bound data at click time. onBind fills the views and starts a fresh answers
 * request after cancelling the previous one. The bullets only animate between afterShown and
 * afterHidden, and a response that arrives while the card is already shown starts them itself.
 */
package com.weltatix.jike.business.main.explore.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.view.longClicks
import com.weltatix.jike.business.main.explore.bullet.AnswerBullet
import com.weltatix.jike.business.main.explore.widget.HorizontalBulletLayout
import com.weltatix.jike.business.main.ui.topicdetail.RoundedCornerTransformation
import com.weltatix.jike.business.sso.auth.SsoExtras
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.data.server.meta.explore.QuestionCard
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.model.api.DailyCardApi
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.ui.image.AvatarOption
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.TouchFeedback
import com.weltatix.jike.widget.view.ViewDecorator
import com.weltatix.jike.widget.view.badge.BadgeImageView
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.collection.replace
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class QuestionCardViewHolder(view: View, host: ItemList<*>) : BaseExploreCardViewHolder<QuestionCard>(view, host) {
    @BindView(R.id.lay_bullet)
    lateinit var layBullet: HorizontalBulletLayout

    @BindView(R.id.iv_background)
    lateinit var ivBackground: ImageView
    @BindView(R.id.iv_avatar)
    lateinit var ivAvatar: BadgeImageView
    @BindView(R.id.iv_share)
    lateinit var ivShare: View
    @BindView(R.id.tv_title)
    lateinit var tvTitle: TextView
    @BindView(R.id.tv_subtitle)
    lateinit var tvSubtitle: TextView
    @BindView(R.id.tv_username)
    lateinit var tvUsername: TextView
    @BindView(R.id.tv_action)
    lateinit var tvAction: TextView
    @BindView(R.id.tv_description)
    lateinit var tvDescription: TextView

    /**
     * Owned by this holder for its lifetime; layBullet draws from it, and its items are replaced
     * on every answers response.
     */
    private val bulletAdapter = AnswerBullet()

    /**
     * Subscription of the answers request for the currently bound item, kept so the next bind can
     * dispose it.
     */
    private var answersDisposable: Disposable? = null

    override fun bindViews() {
        super.bindViews()

        // Gives the action button a white filled background with an 18f corner radius and a
        // scale-on-touch effect.
        val decorator = ViewDecorator.newCornerFill(R.color.jike_background_white).setRadius(18f)
        decorator.applyTo(tvAction)
        TouchFeedback.attachTouchFeedback(tvAction, ScaleTouchFeedback())

        // Avatar and username share one handler, which opens the question author's profile and
        // logs the user's readStatusTrack pair with the click.
        Observable
                .merge(ivAvatar.clicks(), tvUsername.clicks())
                .subscribe {
                    val user = data.question.user
                    Navigator.openProfile(itemView.context, user)
                    ServiceHub.statService.trackClickWithMap(data, "view_user", mapOf(user.readStatusTrack))
                }

        // Tapping anywhere on the card or on its action button opens the question detail.
        Observable.merge(itemView.clicks(), tvAction.clicks())
                .subscribe {
                    Navigator.openQuestionDetail(itemView.context, data.question.id())
                    onRecycle()
                    ServiceHub.statService.trackClick(data, "view_question")
                }

        layBullet.setUpdater(bulletAdapter)
        // Called with the tapped answer; logs that answer's id and type as the content.
        bulletAdapter.listener = {
            ServiceHub.statService.trackClickWithMap(data, "view_answer", mapOf("content_id" to it.id(), "content_type" to it.type()))
        }

        // A short tap shares the card, passing the question as content and the card itself as
        // target.
        ivShare.clicks()
                .subscribe {
                    Navigator.shareExploreCard(ContextUtils.getActivity(itemView.context), data, hashMapOf("content_type" to data.question.type(),
                            "content_id" to data.question.id(),
                            "target_id" to data.id(),
                            "target_type" to data.type()))
                }

        // A long tap shares the question itself as a message and posts an SsoExtras event on the
        // bus.
        ivShare.longClicks()
                .subscribe {
                    Navigator.shareMessage(ContextUtils.getActivity(itemView.context), data.question as Message)
                    EventBusHelper.post(SsoExtras())
                }
    }

    override fun onBind(card: QuestionCard, item: QuestionCard, position: Int) {
        item.apply {
            tvAction.text = jumpButtonText
            tvDescription.text = description
            AvatarLoader.loadAvatar(question.user, ivAvatar, AvatarOption.newBuilder().noBorder().build())
            tvUsername.text = question.user.screenName()
            tvTitle.text = question.title
            tvSubtitle.text = question.content
        }
        // With a background URL the image is loaded as a bitmap with corners rounded by
        // RoundedCornerTransformation(30); without one, the view's request is cleared and a green
        // color is set instead.
        item.backgroundPicUrl?.let {
            RgGlideRequests.with(ivBackground)
                    .asDrawable()
                    .load(it)
            RgGlideRequests
                    .with(ivBackground)
                    .asBitmap()
                    .load(it)
                    .placeholder(R.color.image_placeholder)
                    .transform(RoundedCornerTransformation(30))
                    .enableLayoutListener()
                    .into(ivBackground)
        } ?: run {
            RgGlideRequests.clear(ivBackground)
            ivBackground.setBackgroundColor(itemView.context.color(R.color.green))
        }

        // Answers are fetched again on every bind. The request for the previously bound item is
        // disposed first, so a late response never fills the bullets for another item.
        answersDisposable?.dispose()
        answersDisposable = DailyCardApi.fetchQuestionAnswers(item.question.id())
                .subscribe {
                    bulletAdapter.items.replace(it)
                    // The strip is shown only when the response has answers; an empty list sets it
                    // to gone.
                    layBullet.setVisibleOrGone { it.isNotEmpty() }
                    // If the card became visible before the response arrived, afterShown has
                    // already run, so the bullets must be started here.
                    if (shown) {
                        layBullet.startBullets()
                    }
                }
    }

    override fun afterShown() {
        layBullet.startBullets()
    }

    override fun afterHidden() {
        layBullet.stopBullets()
    }
}
