/*
 * Shows a user's avatar full screen with a like button and, for the signed-in user's own avatar, a
 * change-avatar control. The avatar status is fetched through defaultStatusObservable, which the
 * base class hands to the download presenter. Each emission stores the status and rebuilds the
 * like button through setupLike. Each click passes first through LikeClickConsumer, which flips
 * the view at once, then through LikeRequestMapper, which sends the request and keeps
 * avatarStatus.liked in step. onDataChanged creates the upload presenter, and onActivityResult
 * feeds results back to it.
 */
package com.weltatix.jike.business.picture.ui

import android.content.Intent
import android.view.View
import android.widget.ImageView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.personal.domain.PersonalFlag
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.data.server.meta.user.UserAvatarStatus
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.AccountApi
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.attachTouchFeedback
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.jellow.R
import io.reactivex.Observable

class AvatarPictureActivity : BasePictureActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_avatar_picture

    @BindView(R.id.iv_like)
    lateinit var ivLike: ImageView

    @BindView(R.id.lay_like)
    lateinit var layLike: View

    @BindView(R.id.tv_change_avatar)
    lateinit var tvChangeAvatar: View

    /**
     * Last status from the server. It stays null until the first emission, and while it is null
     * canLike keeps the like button hidden.
     */
    private var avatarStatus: UserAvatarStatus? = null
    private var avatarUploader: AvatarChangePresenter? = null

    /**
     * The base class calls this again on each page selection of a checkable payload, so each call
     * builds a new request and each emission reruns setupLike.
     */
    override fun defaultStatusObservable(): Observable<*> = AccountApi.getAvatarStatus(picOption.pageName)
            .doOnNext {
                avatarStatus = it
                setupLike()
            }

    private fun setupLike() {
        avatarStatus
                ?.takeIf { canLike() }
                ?.let {
                    updateLikeView(it.liked)

                    ivLike.attachTouchFeedback(ScaleTouchFeedback())
                    // Both handlers get the same status object: the consumer reads liked to draw
                    // the new state, and the mapper changes it only after the server accepts.
                    RxView.clicks(ivLike)
                            .doOnNext(LikeClickConsumer(it, this))
                            .flatMap(LikeRequestMapper(it, this))
                            .bindLifecycle(this)
                            .subscribe()
                    // The download control's auto fade-out is cancelled once the like button is
                    // usable.
                    downloadPresenter?.cancelAutoFadeOut()
                }
        // Shown only when liking is allowed and the picture is visible; otherwise the view is
        // gone.
        layLike.setVisibleOrGone { canLike() && isVisible }
    }

    /**
     * Liked draws a red stroke with the selected icon. Not liked draws a translucent white stroke
     * with the white icon. Both use a translucent black rounded fill. LikeRequestMapper also calls
     * this to roll back a failed request.
     */
    internal fun updateLikeView(liked: Boolean) {
        ViewDecorator
                .newStroke(if (liked) R.color.jike_red else R.color.white_ar50)
                .setStrokeWidth(1f)
                .setFillColorRes(R.color.black_ar50)
                .setCornerRadius(8f)
                .applyTo(layLike)
        ivLike.setImageResource(if (liked) R.drawable.ic_messages_like_selected else R.drawable.ic_like_white)
    }

    private fun setupAvatarUpload() {
        // only current user can change his avatar
        if (UserManager.getInstance().isCurrentUsername(picOption.pageName)) {
            avatarUploader = object : AvatarChangePresenter(tvChangeAvatar) {
                // On success it replaces the picture list with the current user's avatar image,
                // refreshes page 0 of the pager and posts PersonalFlag(true).
                override fun requestUpload(key: String): Observable<Any> = AccountApi.editProfileField("avatarImageKey", key)
                        .doOnNext {
                            Toaster.showText("修改头像成功")
                            EventBusHelper.post(PersonalFlag(true))
                            picOption.pictures.clear()
                            picOption.pictures.add(UserManager.getInstance().user.avatarImage)
                            pagerPresenter.onPageDataChanged(0)
                        }
                        .doOnError(ToastErrorConsumer)

                override fun onUploadError(e: Throwable) {
                    Toaster.showText("修改头像失败${if (e == null) "" else "\n${e.localizedMessage}"}")
                }
            }
        }
    }

    /**
     * True only when the status is known, avatarLikeable is true and id is non-null. For example,
     * avatarLikeable = true with id = null keeps the button hidden.
     */
    private fun canLike(): Boolean = avatarStatus != null && avatarStatus?.avatarLikeable == true && avatarStatus?.id != null

    override fun onDataChanged() {
        super.onDataChanged()
        // This runs on every data change, so each call builds a new upload presenter when the page
        // belongs to the current user.
        setupAvatarUpload()
        if (avatarStatus != null) {
            layLike.visibility = View.VISIBLE
        }
    }

    override fun onPictureHidden() {
        super.onPictureHidden()
        layLike.visibility = View.GONE
        avatarUploader?.hide()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results without data are dropped; the uploader only sees results that carry an intent.
        if (data != null) {
            avatarUploader?.onActivityResult(requestCode, resultCode, data)
        }
    }
}
