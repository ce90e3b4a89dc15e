/*
 * Shows media cards as a swipeable overlay above the previous activity, with a blurred screenshot
 * of that activity as the backdrop. checkIntent copies the items of a sticky MediaCardList event
 * into mediaCards, and setupContent then starts the blur, builds the RecyclerView and watches for
 * size changes. The backdrop and card container are faded in only once the blur has completed and
 * a CardIndexUtil event has arrived, and either of the two can come last. Back, an outside tap, a
 * blur error or an emptied adapter all fade and shrink the content before finishing without the
 * system transition.
 */
package com.weltatix.jike.business.media.card

import com.weltatix.jike.core.util.ContextUtils

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView

import androidx.core.view.children
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView

import com.weltatix.jike.business.media.MediaManager
import com.weltatix.jike.business.media.card.index.CardIndex
import com.weltatix.jike.business.media.card.index.CardIndexUtil
import com.weltatix.jike.business.media.card.swip.SwipeCardCallback
import com.weltatix.jike.business.media.card.swip.SwipeCardLayoutManager
import com.weltatix.jike.business.media.domain.MediaCard
import com.weltatix.jike.core.activity.ActivityTracker
import com.weltatix.jike.core.click.view.NightRecyclerView
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.RxPicture
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.ui.activity.ViewCacheActivity
import com.weltatix.jike.view.widget.ViewAnimUtils
import com.weltatix.jike.widget.animation.BitmapUtils
import com.weltatix.jike.widget.animation.globalVisibleRect
import com.weltatix.jike.widget.animation.screenshot

import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.core.view.doOnLayoutSizeChange
import io.belvinor.android.sdk.core.view.updateAllScale
import io.belvinor.jellow.R

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MediaCardActivity : ViewCacheActivity() {

    @BindView(R.id.iv_background)
    lateinit var ivBackground: ImageView
    @BindView(R.id.root_view)
    lateinit var rootView: View
    @BindView(R.id.lay_container)
    lateinit var layContainer: ViewGroup

    /**
     * Filled once by checkIntent and handed to the adapter in setupRecyclerView.
     */
    private val mediaCards: ArrayList<MediaCard> = arrayListOf()
    private var recyclerView: NightRecyclerView? = null
    private var adapter: MediaCardAdapter? = null
    /**
     * Together with animationReady, gates showBackgroundIfNeed so the entrance runs only after
     * both the event and the blur are done.
     */
    private var eventReceived = false
    private var animationReady = false
    /**
     * Cached content view of the previous activity, so the layout listener is registered only on
     * the first blurBackground call.
     */
    private var decorView: ViewGroup? = null
    /**
     * Kept so onDestroy can detach the listener from the previous activity's view.
     */
    private var layoutListener: View.OnLayoutChangeListener? = null
    /**
     * Set only by isStatusBarDarkText, and stays 0 (fully transparent) unless the previous
     * activity uses a light status bar.
     */
    private var backgroundColor: Int = 0
    override fun getPageName() = "MUSIC_CARD"

    override fun getLayoutResId() = R.layout.activity_media_card

    /**
     * Follows the previous activity so the overlay lines up with the content beneath it.
     */
    override fun hasStatusBarPadding() =
            ActivityTracker.instance.getPreviousActivity(this).let { it is RgGenericActivity<*> && it.isStatusBarEnabled() }

    override fun isStatusBarDarkText(): Boolean {
        ActivityTracker.instance.getPreviousActivity(this).let {
            if (it is RgGenericActivity<*>) {
                val isLightStatusBar = it.isLightStatusBar()
                backgroundColor = if (isLightStatusBar) it.color(R.color.white_ar01) else 0
                return isLightStatusBar
            }
        }
        return false
    }

    /**
     * @return false if there is no media card to show.
     */
    override fun checkIntent(intent: Intent): Boolean =
            EventBusHelper.getStickyEvent(MediaCardList::class.java)?.let {
                // Both an empty item list and a missing sticky event yield false.
                if (it.items.isNotEmpty()) {
                    mediaCards.addAll(it.items)
                    true
                } else
                    false
            } ?: false

    override fun setupContent() {
        // this activity is overlay on previous activity, not like other activities
        blurBackground()
        setupRecyclerView()
        refreshHolders()
    }

    private fun refreshHolders() {
        // On each root size change, asks every attached MediaCardViewHolder to re-measure;
        // detached holders are not visited.
        rootView.doOnLayoutSizeChange {
            recyclerView?.let { view ->
                view.children.map { view.getChildViewHolder(it) }.forEach {
                    (it as? MediaCardViewHolder)?.refreshLayout()
                }
            }
        }
    }

    private fun blurBackground() {
        val previousActivity = ActivityTracker.instance.getPreviousActivity(this)
        // Without a previous activity there is nothing to blur, so the overlay closes at once.
        if (previousActivity == null) {
            finishWithoutAnimation()
            return
        }

        rootView.setBackgroundColor(backgroundColor)
        // The first call resolves and caches the content view; later calls, made by the listener,
        // reuse it.
        val decorView = decorView
                ?: ContextUtils.getContentView(previousActivity).also { contentView ->
                    val listener = View.OnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)
                            blurBackground()
                    }
                    contentView.addOnLayoutChangeListener(listener)
                    layoutListener = listener
                    this@MediaCardActivity.decorView = contentView
                }
        // A failed screenshot closes the overlay instead of showing it without a backdrop.
        val screenshot = decorView.screenshot()
                ?: kotlin.run {
                    finishWithoutAnimation()
                    return
                }
        val clip = BitmapUtils.cropBitmap(screenshot, 0, 0, screenshot.width, screenshot.height)!!
        // Downscales before blurring, so a 1080x1920 screenshot becomes about 360x640.
        RxPicture.blurImage(BitmapUtils.scaleBitmapByFactor(clip, 0.33333334f), 2)
                .doOnNext { ivBackground.setImageBitmap(it) }
                .doOnError {
                    // On a blur failure, shows a toast and animates the overlay out.
                    Toaster.showText("发生错误")
                    dismissWithAnimation()
                }
                .doOnComplete {
                    // Marks the blur as done, then tries the entrance, which still waits for the
                    // CardIndexUtil event.
                    animationReady = true
                    showBackgroundIfNeed()
                }
                .bindLifecycle(this)
                .subscribe()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupRecyclerView() {
        val adapter = MediaCardAdapter()
                .also {
                    it.setItems(mediaCards)
                    this.adapter = it
                }
        val recyclerView = NightRecyclerView(activity())
                .also {
                    it.adapter = adapter
                    it.layoutManager = SwipeCardLayoutManager()
                    // With two or more cards, swiping is enabled and each swipe posts a CardIndex;
                    // a single card instead turns on cardMode.
                    if (mediaCards.size > 1) {
                        // only enable drag when more than 1 item
                        SwipeCardCallback(it, {
                            EventBusHelper.post(CardIndex(it))
                        })
                                .let { callback ->
                                    ItemTouchHelper(callback)
                                }
                                .attachToRecyclerView(it)
                    } else {
                        MediaManager.getInstance().cardMode = true
                    }
                }
                .also {
                    this.recyclerView = it
                }
        // When the adapter reports a change that leaves no items, cardMode is cleared and the
        // overlay dismisses itself.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                if (adapter.items.isEmpty()) {
                    MediaManager.getInstance().cardMode = false
                    dismissWithAnimation()
                }
            }
        })
        layContainer.addView(recyclerView)
        recyclerView.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                // Position 0 is treated as the front card; a touch-down outside its visible rect
                // dismisses the overlay.
                recyclerView.layoutManager?.findViewByPosition(0)?.globalVisibleRect()?.let {
                    val x = event.rawX
                    val y = event.rawY
                    // The bounds are inclusive, so a touch exactly on an edge counts as inside.
                    val outside = x < it.left || x > it.right || y < it.top || y > it.bottom

                    if (outside) {
                        dismissWithAnimation()
                    }
                }
            }
            // Returning false lets the RecyclerView and the ItemTouchHelper still receive the
            // event.
            false
        }
    }

    private fun showBackgroundIfNeed() {
        // Skips a second run once the backdrop is already visible.
        if (ivBackground.isShown)
            return

        if (!eventReceived || !animationReady)
            return

        ViewAnimUtils.fadeIn(ivBackground, 200)
        ViewAnimUtils.fadeIn(layContainer, 200)
        ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener {
                val value = it.animatedValue as Float
                // Scales from 0.8 up to 1.0, so value 0.5 gives 0.9; the overshoot can push the
                // scale briefly above 1.
                layContainer.updateAllScale((0.8f + value * 0.2).toFloat())
            }
            interpolator = OvershootInterpolator(1f)
            duration = 300L
            start()
        }
    }

    private fun dismissWithAnimation() {
        ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener {
                val value = it.animatedValue as Float
                // At value 1 the root is fully transparent and the container has shrunk to 0.8
                // scale.
                rootView.alpha = 1 - value
                layContainer.updateAllScale((1f - value * 0.2).toFloat())
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                    // The activity finishes only when the animation ends, not when it is
                    // cancelled.
                    finishWithoutAnimation()
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {
                }
            })
            interpolator = AccelerateDecelerateInterpolator()
            duration = 200L
            start()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets cardMode and detaches the listener, so the previous activity's view no longer
        // calls back into this one.
        adapter?.unregister()
        MediaManager.getInstance().cardMode = false
        layoutListener?.let { decorView?.removeOnLayoutChangeListener(it) }
    }

    override fun onBackPressed() {
        // Replaces the default finish with the fade-out animation.
        dismissWithAnimation()
    }

    override fun isSwipeEnabled() = false

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CardIndexUtil) {
        // Runs on the main thread; it marks the event as received and tries the entrance, which
        // still waits for the blur.
        eventReceived = true
        showBackgroundIfNeed()
    }
}
