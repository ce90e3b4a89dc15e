/*
 * Shows one video as a draggable floating overlay window, added straight to the WindowManager with
 * an application context. Construction adds the view, wires drag callbacks and starts playback,
 * all in that order. The window's position and size live only in the view's
 * WindowManager.LayoutParams, which getBounds reads and applyRect writes. The drag listener moves
 * the window and then snaps it to the nearer side edge. Teardown goes through finish, which
 * detaches notifier callbacks, releases the player and removes the view, and can also stop the
 * owning service through finishServiceFunc.
 */
package com.weltatix.jike.video.ui.floating

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.client.ability.VideoContent
import com.weltatix.jike.video.VideoHandlerRegistry
import io.belvinor.jellow.R
import com.weltatix.jike.video.gesture.DragGestureDetector
import com.weltatix.jike.video.gesture.MiniPlayerController
import com.weltatix.jike.video.model.VideoListParam
import com.weltatix.jike.video.player.VideoStatusManager
import com.weltatix.jike.video.ui.CloseFullNotifier
import com.weltatix.jike.video.ui.VideoIndexNotifier
import com.weltatix.jike.video.ui.widget.SmallVideoLayout
import com.weltatix.jike.widget.animation.AnimatorUtils
import io.belvinor.android.sdk.attr.dip

/**
 * finishServiceFunc is invoked only when finish is called with clear set to true.
 */
class SmallVideoWindow(private val videoListParam: VideoListParam,
                       private val finishServiceFunc: () -> Unit) : DragGestureDetector.DragListener, SmallVideoLayout.SmallWindow {
    private var isFullScreen: Boolean = false
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the window must
     * be created on a thread with a looper.
     */
    private val handler = Handler()
    private val windowManager: WindowManager = ServiceHub.application
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
    /**
     * Starts true so that the first addWindowView call goes ahead; applyRect does nothing while it
     * is true.
     */
    private var viewRemoved = true
    private val playLayout: SmallVideoLayout = ViewUtils.inflate(ServiceHub.application, R.layout.layout_small_video_window) as SmallVideoLayout
    private var animator: ValueAnimator? = null
    /**
     * Once set, further clicks only show a toast instead of sharing the video again.
     */
    private var opening = false
    /**
     * Fallback run by addWindowView if the view has not attached within the delay: it shows a
     * toast and removes the window.
     */
    private val timeoutRunnable: Runnable = Runnable {
        Toaster.showText("\u89c6\u9891\u5c0f\u7a97\u521b\u5efa\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60ac\u6d6e\u7a97\u6743\u9650\u3002")
        finish(true)
    }

    init {
        setupViews()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupViews() {
        val dragDetector = DragGestureDetector()
        // Must run before initWindowPosition, because applyRect ignores calls until addWindowView
        // has cleared viewRemoved.
        addWindowView(playLayout, createLayoutParams())

        dragDetector.setListener(this)

        playLayout.setOnTouchListener { _, event -> dragDetector.onTouchEvent(event) }
        playLayout.setSmallWindow(this)
        playLayout.setOnClickListener {
            if (opening) {
                Toaster.showText("\u6b63\u5728\u6253\u5f00\uff0c\u8bf7\u7a0d\u7b49...")
                return@setOnClickListener
            }
            opening = true
            // The current bounds and aspect ratio go into the shared param so the receiver can
            // start from the window's on-screen geometry.
            videoListParam.rect = getBounds()
            videoListParam.aspectRatio = playLayout.w2hRatio
            VideoHandlerRegistry.shareHandler.shareVideo(playLayout.context, "video_list", videoListParam)
        }

        initWindowPosition()
    }

    private fun createLayoutParams(): WindowManager.LayoutParams {
        val type = SystemUtil.overlayWindowType
        // The window starts as MATCH_PARENT in both directions; initWindowPosition then shrinks it
        // to the ratio-based rect.
        val layoutParams = WindowManager.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                type,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED or
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT)
        // With LEFT|TOP gravity, the x and y values in the layout params are offsets from the
        // top-left corner, which getBounds and applyRect rely on.
        layoutParams.gravity = Gravity.LEFT or Gravity.TOP
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        return layoutParams
    }

    override fun onDown() {
        val rect = getBounds()
        val width = rect.width()
        val height = rect.height()
        // Detects a full-screen window, either still MATCH_PARENT, which gives a width and height
        // of -1 here, or sized exactly to the screen, so that onMove leaves it in place.
        isFullScreen = width == LayoutParams.MATCH_PARENT && height == LayoutParams.MATCH_PARENT
                || width == DisplayUtil.screenWidth && height == DisplayUtil.realScreenHeight
    }

    override fun onMove(dx: Float, dy: Float) {
        if (isFullScreen) return
        val rect = getBounds()
        rect.offset(dx.toInt(), dy.toInt())
        applyRect(rect)
    }

    override fun onUp() {
        isFullScreen = false
        val margin = playLayout.resources.getDimension(R.dimen.small_video_margin_left_bottom).toInt()
        val homeTabbarHeight = playLayout.resources.getDimension(R.dimen.home_bottom_tab_height).toInt()
        val statusBarHeight = DisplayUtil.actionBarSize
        val rect = getBounds()

        val rectLeft = rect.left
        val rectTop = rect.top
        val rectWidth = rect.width()
        val rectHeight = rect.height()

        // Snaps to the side holding the window's center: with screenWidth 1080, left 700, width
        // 400 and margin 30, the center 900 is past 540, so the left edge goes to 1080-400-30=650.
        val destScreenSide = if (rectLeft + rectWidth / 2 < DisplayUtil.screenWidth / 2)
            margin
        else
            DisplayUtil.screenWidth - rectWidth - margin
        val minTop = statusBarHeight + margin
        val maxTop = DisplayUtil.realScreenHeight - homeTabbarHeight - margin
        // Clamps the top between minTop and maxTop-height: with maxTop 1800, top 1600 and height
        // 300 the bottom reaches 1900, so the top becomes 1500.
        val destScreenTop = if (rectTop >= minTop) {
            if (rectTop + rectHeight > maxTop) {
                maxTop - rectHeight
            } else {
                rectTop
            }
        } else {
            minTop
        }
        // Ends any running animation first so that two animators never write the position at once.
        animator?.run { AnimatorUtils.endAnimator(this, true) }
        val animator = ValueAnimator.ofInt(rectLeft, destScreenSide)
        animator.addUpdateListener { animation ->
            val x = animation.animatedValue as Int
            // x follows the animated value while y is interpolated with the same fraction, so both
            // axes move together along one eased path.
            val y = rectTop + ((destScreenTop - rectTop) * animation.animatedFraction).toInt()
            applyRect(Rect(x, y, x + rectWidth, y + rectHeight))
        }
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.start()
        this.animator = animator
    }

    private fun addWindowView(view: View, layoutParams: WindowManager.LayoutParams) {
        if (!viewRemoved) return

        CloseFullNotifier.setOnCloseFull {
            finish(true)
        }
        // Registers the notifier callbacks only while the view is shown; removeWindowView clears
        // them again.
        VideoIndexNotifier.setCallback { heightAboveBottom -> moveAboveBottomBar(heightAboveBottom) }

        windowManager.addView(view, layoutParams)
        viewRemoved = false
        // If the view never gets attached, the overlay permission is most likely missing
        handler.postDelayed(timeoutRunnable, 3000)
        RxView.attaches(view).subscribe {
            handler.removeCallbacks(timeoutRunnable)
        }
    }

    private fun hideIfShown() {
        if (viewRemoved) {
            return
        }
        removeWindowView()
    }

    /**
     * viewRemoved becomes true only if removeView succeeds; on an exception it stays false and the
     * error is logged.
     */
    private fun removeWindowView() {
        CloseFullNotifier.setOnCloseFull(null)
        VideoIndexNotifier.setCallback(null)
        VideoStatusManager.instance.release(playLayout)
        animator?.run { AnimatorUtils.cancelAnimator(this, true) }
        try {
            windowManager.removeView(playLayout)
            viewRemoved = true
        } catch (e: Exception) {
            Logger.logThrowable(e)
        }
    }

    private fun initWindowPosition() {
        VideoStatusManager.instance.play(videoListParam.currentMessage as VideoContent, playLayout)

        val rect = ratioToRect(videoListParam.aspectRatio)
        applyRect(rect)
    }

    private fun moveAboveBottomBar(bottomBarHeight: Int) {
        val rect = getBounds()
        // Adds 50dp on top of the reported height; for example, height 100 plus 150px at 3x
        // density on a 2000px screen puts maxTop at 1750.
        val realBottomBarHeight = bottomBarHeight + ServiceHub.application.dip(50f)
        val maxTop = DisplayUtil.realScreenHeight - realBottomBarHeight
        if (rect.top + rect.height() > maxTop) { // 窗口底部超过底部栏顶部
            animator?.run { AnimatorUtils.endAnimator(this, true) }
            // The animation runs from the current top to maxTop minus the height minus the margin,
            // which places the window a margin above the bar.
            val topAnimator = ValueAnimator.ofInt(rect.top, maxTop - rect.height()
                    - playLayout.resources.getDimension(R.dimen.small_video_margin_left_bottom).toInt())
            topAnimator.addUpdateListener { animation ->
                val y = animation.animatedValue as Int
                // 不改变 x 坐标， y 坐标动画过渡
                rect.offset(0, y - rect.top)
                applyRect(rect)
            }
            topAnimator.interpolator = AccelerateDecelerateInterpolator()
            topAnimator.duration = 150
            topAnimator.start()
            this.animator = topAnimator
        }
    }

    override fun applyRect(rect: Rect) {
        if (viewRemoved) return
        val layoutParams = playLayout.layoutParams as WindowManager.LayoutParams
        layoutParams.x = rect.left
        layoutParams.y = rect.top
        layoutParams.width = rect.width()
        layoutParams.height = rect.height()
        try {
            windowManager.updateViewLayout(playLayout, layoutParams)
        } catch (e: Exception) {
            Logger.get().e("error: $e viewRemoved: $viewRemoved")
        }
    }

    override fun getBounds(): Rect {
        // Reads back the geometry last written by applyRect, or MATCH_PARENT values before the
        // first call.
        val layoutParams = playLayout.layoutParams as WindowManager.LayoutParams
        val x = layoutParams.x
        val y = layoutParams.y
        val width = layoutParams.width
        val height = layoutParams.height
        return Rect(x, y, x + width, y + height)
    }

    override fun finish(hide: Boolean, clear: Boolean) {
        if (!viewRemoved) {
            if (hide) {
                hideIfShown()
            } else {
                // A non-hide finish first notifies the view handler and then posts the removal on
                // the layout, with the delay taken from getViewCount().
                with(VideoHandlerRegistry.viewHandler) {
                    onViewDetached(playLayout)
                    playLayout.postDelayed({ hideIfShown() }, getViewCount().toLong())
                }
            }
        }
        // Runs whether or not the view was still shown, so a repeated finish with clear set
        // invokes the service callback again.
        if (clear) {
            finishServiceFunc.invoke()
        }
    }

    fun handleAction(action: String) {
        // Passes the broadcast action to the layout, which decides how to react to it.
        playLayout.onSystemBroadcast(action)
    }

    companion object {

        fun ratioToRect(ratio: Float): Rect {
            val rect = MiniPlayerController.rectForRatio(ratio)
            // Shifts the controller's rect up by the status bar height to match the window's
            // coordinate origin.
            rect.offset(0, -DisplayUtil.statusBarHeight)
            return rect
        }
    }
}
