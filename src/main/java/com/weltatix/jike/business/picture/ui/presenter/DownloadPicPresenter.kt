/*
 * Drives the save button on the picture viewer. Clicks become a storage-permission request, then
 * the pager's current picture is saved and a click is tracked. autoFadeOutDownload shows the
 * button as soon as its chain is subscribed and fades it out once a 3-second timer and the given
 * observable have both emitted. Calling it again, or calling cancelAutoFadeOut, disposes the
 * pending chain. The fade animator is stored on the presenter so the destroy lifecycle callback
 * can cancel it.
 */
package com.weltatix.jike.business.picture.ui.presenter

import android.animation.Animator
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.picture.ui.BasePictureActivity
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.util.PermissionUtil
import com.weltatix.jike.helper.BitmapUtils
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.textbuilder.PictureOption
import com.weltatix.jike.view.widget.fadeOut
import com.weltatix.jike.widget.animation.AnimatorUtils
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.attachTouchFeedback
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.zipWith as pairWith
import java.util.concurrent.TimeUnit

class DownloadPicPresenter(private val activity: BasePictureActivity,
                           private val pagerPresenter: PicturePresenter) : LifecycleObserver {
    @BindView(R.id.lay_download)
    lateinit var layDownload: View

    private var disposable: Disposable? = null
    private var downloadAnimator: Animator? = null

    init {
        // This bind must run first, because layDownload is lateinit and reading it earlier throws.
        // The observer registration below is what makes onDestroy get called.
        ButterKnife.bind(this, activity)
        activity.lifecycle.addObserver(this)

        ViewDecorator.newStroke(R.color.white_ar50)
                .setStrokeWidth(1f)
                .setFillColorRes(R.color.black_ar50)
                .setCornerRadius(8f)
                .bind(layDownload)

        layDownload.attachTouchFeedback(ScaleTouchFeedback())
        layDownload.clicks()
                .flatMap {
                    // Each click starts a permission request, and every item it emits leads to a
                    // save attempt in the subscriber.
                    ServiceHub.permissionService()
                            .requestAndMap(activity, *PermissionUtil.storagePermissions)
                }
                .bindLifecycle(activity)
                .subscribe {
                    val p = pagerPresenter.currentPicture
                    // With no current picture, nothing is saved and nothing is tracked.
                    if (p != null) {
                        BitmapUtils.saveImage(PictureOption(activity, p.picUrl, p.preferWaterMarkPicUrl(), p.preferMiddleUrl()))
                        ServiceHub.statService()
                                .trackClickArgs(PageTrack.of("save_pic", activity.getCurrentPageName())
                                        .addParam("action_type" to "download"))
                    }
                }
    }

    fun autoFadeOutDownload(isEnterAnimEnd: () -> Boolean, requestWithAutoFadeOutObs: Observable<*>) {
        // Dropping the previous chain keeps a single hide schedule, so an older timer cannot hide
        // the button while a newer request is still pending.
        disposable?.dispose()
        // 3 秒计时与请求结果配对后再隐藏下载按钮
        disposable = Observable
                .timer(3, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .pairWith(requestWithAutoFadeOutObs)
                .doOnSubscribe(ShowDownloadButtonConsumer(layDownload, this, requestWithAutoFadeOutObs, isEnterAnimEnd))
                .doOnNext(HideDownloadButtonConsumer(layDownload, this, requestWithAutoFadeOutObs, isEnterAnimEnd))
                .bindLifecycle(activity)
                .subscribe()
    }

    fun setDownloadVisible(visible: Boolean) {
        // GONE removes the button from layout instead of only hiding it.
        layDownload.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun cancelAutoFadeOut() {
        // This only stops a pending hide; it neither restores visibility nor stops a fade that is
        // already running.
        disposable?.dispose()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Stops a fade that may still be running when the activity is destroyed.
        downloadAnimator?.let { AnimatorUtils.cancelAnimator(it, true) }
    }

    /**
     * doOnSubscribe passes the Disposable, hence the cast. It resets the button to enabled and
     * opaque, but makes it visible only if isEnterAnimEnd reports true; otherwise the button is
     * GONE.
     */
    private class ShowDownloadButtonConsumer(private val view: View,
                                             private val presenter: DownloadPicPresenter,
                                             private val observable: Observable<*>,
                                             private val isEnterAnimEnd: () -> Boolean) :
            Consumer<Any> {
        override fun accept(t: Any) {
            onSubscribed(t as Disposable)
        }

        fun onSubscribed(d: Disposable) {
            view.isEnabled = true
            view.alpha = 1.0f
            view.visibility = if (isEnterAnimEnd()) View.VISIBLE else View.GONE
        }
    }

    /**
     * Receives the zipped pair of timer tick and request item. It disables clicks at once and
     * keeps the fade animator so onDestroy can cancel it.
     */
    private class HideDownloadButtonConsumer(private val view: View,
                                             private val presenter: DownloadPicPresenter,
                                             private val observable: Observable<*>,
                                             private val isEnterAnimEnd: () -> Boolean) :
            Consumer<Any> {
        override fun accept(t: Any) {
            onHidden(t as Pair<Long, *>)
        }

        fun onHidden(p: Pair<Long, *>) {
            view.isEnabled = false
            presenter.downloadAnimator = view.fadeOut()
        }
    }
}
