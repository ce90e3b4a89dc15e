/*
 * Base screen for a full-screen picture pager. checkIntent reads and validates the PicturePayload,
 * and setupContent builds the pager presenter, fits the layout above a transparent navigation bar
 * and, for checkable payloads, adds a download control. finish plays a close animation through the
 * current page's holder when the payload has rects, and otherwise falls back to a zoom exit.
 * Subclasses hook in through defaultStatusObservable, onDataChanged and onPictureHidden, and
 * isVisible reports whether onDataChanged has run.
 */
package com.weltatix.jike.business.picture.ui

import android.animation.Animator
import android.content.Intent
import android.graphics.Color
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.viewpager.widget.ViewPager
import butterknife.BindView
import com.weltatix.jike.business.picture.model.PicturePayload
import com.weltatix.jike.business.picture.ui.presenter.DownloadPicPresenter
import com.weltatix.jike.business.picture.ui.presenter.PicturePresenter
import com.weltatix.jike.business.picture.ui.presenter.ProgressSource
import android.animation.AnimatorListenerAdapter
import com.weltatix.jike.core.BaseActivity
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.BarUtil
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.ui.activity.ViewCacheActivity
import com.weltatix.jike.view.widget.RgViewPager
import io.belvinor.jellow.R
import io.reactivex.Observable

abstract class BasePictureActivity : ViewCacheActivity(), PictureView {
    /**
     * Assigned in checkIntent; the other members read it without a check, except
     * getCurrentPageName.
     */
    internal lateinit var picOption: PicturePayload
    /**
     * Set to true in onDataChanged and read through isVisible by the download and like controls.
     */
    private var visible: Boolean = false

    @BindView(R.id.pager)
    lateinit var pager: RgViewPager
    @JvmField
    @BindView(R.id.guideline)
    var guideline: Guideline? = null
    protected lateinit var pagerPresenter: PicturePresenter
    protected var downloadPresenter: DownloadPicPresenter? = null
        private set

    override fun checkIntent(intent: Intent): Boolean {

        @Suppress("DEPRECATION")
        picOption = getIntent().getParcelableExtra<PicturePayload>("pictureOption")?.takeIf { it.isValid() } ?: run {
            exit()
            Toaster.showText("图片数据异常")
            return false
        }

        return true
    }

    override fun setupContent() {
        // pagerPresenter must exist before the rest of this method runs, because
        // DownloadPicPresenter below takes it.
        applyNightMode()
        // When the payload is not marked as loaded in view, the black background and onDataChanged
        // are applied here at once.
        if (!picOption.isLoadedInView) {
            pager.setBackgroundColor(Color.BLACK)
            onDataChanged()
        }

        StatusBarUtils.setTransparentNavigationBar(this)
        // Moves the guideline up by the navigation bar height, because the bar is made
        // transparent and content draws beneath it.
        guideline?.let {
            val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.guideEnd += BarUtil.navigationBarHeight
            it.layoutParams = layoutParams
        }

        if (picOption.checkable) {
            downloadPresenter = DownloadPicPresenter(this, pagerPresenter).apply {
                autoFadeOutDownload({ isVisible }, defaultStatusObservable())
            }
            // Each page selection re-arms the fade-out with a fresh defaultStatusObservable()
            // call.
            pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    downloadPresenter?.autoFadeOutDownload({ isVisible }, defaultStatusObservable())
                }
            })
        }
    }

    override fun isSwipeEnabled(): Boolean = false

    override fun isStatusBarDarkText(): Boolean = false

    /**
     * The default emits a single placeholder value; subclasses override it to supply their own
     * status stream.
     */
    protected open fun defaultStatusObservable(): Observable<*> = Observable.just(Any())

    private fun applyNightMode() {
        pagerPresenter = PicturePresenter(pager, this)
    }

    override fun hasStatusBarPadding(): Boolean = false

    override fun setIndexVisible(visible: Boolean) {}

    override fun setIndexText(text: String) {}

    override fun getPictureData(): PicturePayload = picOption

    override val presenter: ProgressSource get() = pagerPresenter

    override val context: BaseActivity get() = this

    override fun finish() {
        // Without rects the zoom exit is used instead of a close animation.
        if (!picOption.hasRects()) {
            exit()
            return
        }
        Toaster.cancelCurrent()

        val holder = pagerPresenter.currentItemView

        // Picture holders close by animating the photo view, and tiled holders close through their
        // cropper. Any other holder exits at once.
        when (holder) {
            is PictureViewHolder -> {
                val photoView = holder.photoView

                // A call made while the close animation is running does nothing. A holder with no
                // drawable has nothing to animate, so it exits directly.
                if (!photoView.isAnimating && photoView.drawable != null) {
                    photoView.animateClose(pagerPresenter.observeProgress(0), object : AnimatorListenerAdapter() {
                        // Overlays are hidden as the close begins, so they do not show during the
                        // animation.
                        override fun onAnimationStart(animation: Animator) {
                            onPictureHidden()
                            holder.hideProgress()
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            // The close animation has already played, so the activity finishes
                            // without a second animation.
                            finishWithoutAnimation()
                        }
                    })
                } else if (photoView.drawable == null) {
                    exit()
                }
            }
            is TilePictureViewHolder -> {
                val cropper = holder.getCropper()
                cropper?.animateOut(presenter.observeProgress(0), {
                    onPictureHidden()
                    holder.resetProgress()
                }, {
                    finishWithoutAnimation()
                })
            }
            else -> {
                exit()
            }
        }
    }

    /**
     * Subclasses call super so that visible and the download control are updated before their own
     * work.
     */
    override fun onDataChanged() {
        visible = true
        downloadPresenter?.setDownloadVisible(true)
    }

    protected open fun onPictureHidden() {
        setIndexVisible(false)
        downloadPresenter?.setDownloadVisible(false)
    }

    protected fun exit() {
        finishWithZoomAnimation()
    }

    protected val isVisible: Boolean
        get() = visible

    override fun getCurrentPageName(): String {
        // The isInitialized check lets this run before checkIntent assigns picOption. In that
        // case, or when sourcePageName is null, it falls back to the base page name.
        return (if (this::picOption.isInitialized) picOption.sourcePageName else null) ?: super.getCurrentPageName()
    }
}
