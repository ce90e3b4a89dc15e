/*
 * Floats a debug board over other apps in an overlay window: a pager of panels (HTTP filter and
 * event tracking) under a title bar that can be dragged or double-tapped to expand and collapse,
 * with a corner handle for resizing. onStartCommand checks the overlay permission; without it, the
 * service opens the app settings screen and stops, otherwise inflateBoard builds the views, fills
 * the pager, measures the headers, binds listeners and adds the board to the WindowManager. All
 * touch handlers share windowLayoutParams: moving changes its x/y, while resizing and the size
 * animation first enlarge the window and then shrink it to layContainer's final size. onDestroy
 * hides the cells, disposes the WatcherPanel and removes the window.
 */
package com.weltatix.jike.watcher

import android.Manifest
import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.os.IBinder
import android.provider.Settings
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.AndroidVersion
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.core.util.PermissionUtil
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.core.util.ViewUtils
import io.belvinor.jellow.R
import com.weltatix.jike.watcher.module.DebugMainActivity
import com.weltatix.jike.watcher.module.base.view.ToggleContainer
import com.weltatix.jike.watcher.module.event.EventTrackFragment
import com.weltatix.jike.watcher.module.http.HttpFilterPanel
import com.weltatix.jike.watcher.module.performance.WatcherPanel
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import kotlin.math.abs

/**
 * The Disposable returned by each RxView click subscription is discarded, which is why the
 * CheckResult lint is suppressed.
 */
@SuppressLint("CheckResult")
class FloatBoardService : Service() {

    private lateinit var windowManager: WindowManager
    private lateinit var windowLayoutParams: WindowManager.LayoutParams

    /**
     * Sum of the top and bottom header heights from measureHeaders, or 64dp when that sum is zero;
     * it is the smallest height resizeBoard allows and the collapsed height in animateBoardSize.
     */
    private var minHeight = 0

    private var boardController: WatcherPanel? = null

    /**
     * Window origin captured on a resize ACTION_DOWN; resizeBoard measures the new size from it.
     */
    private var downWindowX = 0F
    private var downWindowY = 0F
    /**
     * Shared by both touch handlers with different meanings: moveWindow stores the window position
     * minus the touch point, while resizeBoard stores the raw touch point itself.
     */
    private var downTouchX = 0F
    private var downTouchY = 0F

    /**
     * downTime lets moveWindow decide whether a title press is a click; lastClickTime holds the
     * previous title click for double-tap detection.
     */
    private var downTime = 0L
    private var lastClickTime = 0L

    private var boardView: ViewGroup? = null
    private lateinit var layContainer: View
    private lateinit var layTopContainer: View
    private lateinit var layBottomContainer: View
    private lateinit var layCellViewPager: ViewPager

    private lateinit var closeView: View
    private lateinit var zoomView: View
    private lateinit var cornerView: View

    private lateinit var titleView: TextView

    private lateinit var debugView: View
    private lateinit var viewIcon: View
    private lateinit var clearView: View
    /**
     * List order is the pager order, so index 0 is the HTTP filter panel and index 1 the event
     * track panel; the clear button and page selection depend on these indices.
     */
    private val cells = mutableListOf<ToggleContainer>()

    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    /**
     * Both permission branches show a toast, open the app details screen and stop the service;
     * START_NOT_STICKY keeps the system from recreating the service after it stops.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // From Android M, overlay permission is granted through Settings.canDrawOverlays; on older
        // versions it is checked as an ordinary permission through PermissionUtil.
        if (AndroidVersion.isAtLeastM()) {
            if (!Settings.canDrawOverlays(this)) {
                Toaster.showText("请开启悬浮窗权限")
                // 跳转到系统设置页面，用以获取 SYSTEM_ALERT_WINDOW 权限
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).also {
                    it.data = Uri.parse("package:com.secret.base")
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
                stopAndDisable()
                return START_NOT_STICKY
            }
        } else if (!PermissionUtil.hasPermissions(this, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            Toaster.showText("请开启悬浮窗权限")
            // 跳转到系统设置页面，用以获取 SYSTEM_ALERT_WINDOW 权限
            startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).also {
                it.data = Uri.parse("package:com.secret.base")
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
            stopAndDisable()
            return START_NOT_STICKY
        }

        inflateBoard()
        return START_NOT_STICKY
    }

    /**
     * stopSelf leads to onDestroy, which removes the window, and the stored network-monitor flag
     * is set to false so the saved setting matches the closed board.
     */
    private fun stopAndDisable() {
        stopSelf()
        ServiceHub.storeService.put("rgwatcher_show_network_monitor", false)
    }

    /**
     * The order matters: layout params and view lookups come first, cells must exist before
     * setupPager, the headers are measured before the size logic needs minHeight, and addView runs
     * last once everything is wired.
     */
    private fun inflateBoard() {
        // 创建 window 对应的 LayoutParams，用以 addView 的时候设置
        windowLayoutParams = createLayoutParams()
        boardView = ViewUtils.inflate(this, R.layout.fragment_float_board, FrameLayout(this)) as ViewGroup
        boardView?.apply {
            layContainer = findViewById(R.id.lay_container)
            layTopContainer = findViewById(R.id.lay_top_container)
            layBottomContainer = findViewById(R.id.lay_bottom_container)

            closeView = findViewById(R.id.iv_close)
            zoomView = findViewById(R.id.iv_zoom)
            cornerView = findViewById(R.id.iv_corner)

            layCellViewPager = findViewById(R.id.lay_container_cell)

            titleView = findViewById(R.id.tv_title)
            debugView = findViewById(R.id.iv_debug)
            clearView = findViewById(R.id.iv_clear)
            viewIcon = findViewById(R.id.iv_view)

            // Inside apply, this is the inflated board, so the WatcherPanel is built on the board
            // view; onDestroy disposes it.
            boardController = WatcherPanel(this)
        }

        // 设置背景颜色
        layContainer.setBackgroundColor(this.color(R.color.black_ar50))

        // Adding these two cells sets the page indices that bindListeners and setupPager rely on.
        cells += HttpFilterPanel(layCellViewPager)
        cells += EventTrackFragment(layCellViewPager)

        setupPager()
        measureHeaders()
        bindListeners()
        windowManager.addView(boardView, windowLayoutParams)
    }

    private fun bindListeners() {
        RxView.clicks(closeView).subscribe {
            stopAndDisable()
        }

        RxView.clicks(clearView).subscribe {
            // Clears the data behind the page now shown: page 0 clears HTTP records and page 1
            // clears events.
            when (layCellViewPager.currentItem) {
                0 -> WatcherManager.clearHttpRecords()
                1 -> WatcherManager.clearEvents()
                2 -> WatcherManager.clearHttpRecords()
            }
        }

        // bindLaunchClick only hides an icon when no activity resolves its intent; the click
        // subscriptions below do the launching.
        val debugIntent = Intent.parseUri("jike://page.jk/debug", 0)
        bindLaunchClick(debugIntent, debugView)
        val debugViewIntent = Intent("com.weltatix.jike.action.DEBUG_VIEW")
        bindLaunchClick(debugViewIntent, viewIcon)

        RxView.clicks(debugView).subscribe {
            // The intent is copied and given FLAG_ACTIVITY_NEW_TASK because it is started from a
            // non-activity context, which has no task of its own.
            Intent(debugIntent).let {
                it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                ServiceHub.application.startActivity(it)
            }
        }

        RxView.clicks(viewIcon).subscribe {
            Intent("com.weltatix.jike.action.DEBUG_VIEW").let {
                it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                ServiceHub.application.startActivity(it)
            }
        }

        RxView.clicks(zoomView).subscribe {
            val intent = Intent(this, DebugMainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }

        // moveWindow returns false for down and move, so the click listener below still receives
        // the gesture; on up it returns true after a long press, which suppresses the click.
        layTopContainer.setOnTouchListener { _, event ->
            moveWindow(event)
        }
        layTopContainer.setOnClickListener {
            // 连续点击两次 title 来切换 window 大小
            val currentClickTime = System.currentTimeMillis()
            // Example: taps at t=1000 and t=1250 are 250 ms apart, so the board animates;
            // lastClickTime is not updated on a double tap, so a third tap at t=1400 is 400 ms
            // after the stored time and only records the new time.
            if (currentClickTime - lastClickTime < 300) { // 双击
                animateBoardSize()
            } else {
                lastClickTime = currentClickTime
            }
        }

        cornerView.setOnTouchListener { _, event ->
            resizeBoard(event)
        }
    }

    /**
     * resolveActivityInfo returns null when no installed activity handles the intent, and in that
     * case the icon is hidden.
     */
    private fun bindLaunchClick(intent: Intent, view: View) {
        val resolveInfo = intent.resolveActivityInfo(packageManager, intent.flags)
        view.setVisibleOrGone { resolveInfo != null }
    }

    /**
     * Both headers are measured against the full screen size with AT_MOST, but minHeight is read
     * from height, the size set by the last layout pass, so a zero sum falls back to 64dp.
     */
    private fun measureHeaders() {
        layTopContainer.measure(
                View.MeasureSpec.makeMeasureSpec(DisplayUtil.screenWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(DisplayUtil.screenHeight, View.MeasureSpec.AT_MOST))
        layBottomContainer.measure(
                View.MeasureSpec.makeMeasureSpec(DisplayUtil.screenWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(DisplayUtil.screenHeight, View.MeasureSpec.AT_MOST))
        minHeight = layTopContainer.height + layBottomContainer.height
        if (minHeight == 0) {
            // measure 没获取到想要的真实高度，这时给个默认值
            minHeight = dip(64)
        }
    }

    /**
     * views and titles are built in cell order, so a page position indexes both lists and
     * selectPage expands only the cell at that position, collapsing all others.
     */
    private fun setupPager() {
        val views = cells.map {
            it.getRootView()
        }
        val titles = cells.map {
            it.getLabel()
        }
        val selectPage: (Int) -> Unit = { position ->
            cells.forEachIndexed { index, it ->
                it.setExpanded(position == index)
            }
        }
        selectPage(0)
        val listPagerAdapter = ListPagerAdapter(views)
        // Setting the limit to the page count keeps every page attached, so instantiateItem runs
        // once per page and views are not rebuilt while swiping.
        layCellViewPager.offscreenPageLimit = listPagerAdapter.count
        layCellViewPager.adapter = listPagerAdapter
        layCellViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                titleView.text = titles[position]
                clearView.setVisibleOrGone {
                    position <= 2
                }

                selectPage(position)
            }

        })
    }

    /**
     * The window starts boardWidth by boardHeight with its right edge on the screen edge, a
     * quarter of the way down; on a 1080x1920 screen that is 720x960 at x=360, y=480.
     */
    private fun createLayoutParams() = WindowManager.LayoutParams().also {
        it.width = boardWidth
        it.height = boardHeight
        it.type = SystemUtil.overlayWindowType
        it.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or // 保持屏幕常亮
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or // 窗口不获取焦点
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL // 窗口以外的外部窗口可收到点击事件
        it.gravity = Gravity.START or Gravity.TOP
        it.format = PixelFormat.TRANSLUCENT
        it.x = DisplayUtil.screenWidth - boardWidth
        it.y = DisplayUtil.screenHeight / 4
    }

    /**
     * boardView is null when onStartCommand stopped before inflating, so the let skips removeView
     * in that case.
     */
    override fun onDestroy() {
        super.onDestroy()
        cells.forEach {
            it.hide()
        }
        boardController?.dispose()
        boardView?.let {
            windowManager.removeView(it)
        }
    }

    // title 的拖动处理
    private fun moveWindow(event: MotionEvent): Boolean {
        // On down, the offset between the window origin and the finger is stored; on move, the new
        // origin is the finger plus that offset, so the window follows the finger (origin 360 with
        // rawX 400 gives offset -40, and a move to rawX 600 gives x=560).
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // 记录窗口位置与触点的偏移
                downTouchX = windowLayoutParams.x - event.rawX
                downTouchY = windowLayoutParams.y - event.rawY
                downTime = System.currentTimeMillis()
            }
            // A cancelled gesture is consumed, so it cannot end in a click.
            MotionEvent.ACTION_CANCEL -> return true
            MotionEvent.ACTION_UP -> {
                // 按下超过 200ms 则消费掉 up 事件，不再触发 click
                return (System.currentTimeMillis() - downTime > 200)
            }
            MotionEvent.ACTION_MOVE -> {
                val newTouchX = event.rawX + downTouchX
                val newTouchY = event.rawY + downTouchY
                // The origin, not the far edge, is clamped to 0..screen size, so the board can be
                // pushed past the right or bottom edge.
                val newX = newTouchX.toInt().coerceAtMost(DisplayUtil.screenWidth)
                val newY = newTouchY.toInt().coerceAtMost(DisplayUtil.screenHeight)
                windowLayoutParams.x = newX.coerceAtLeast(0)
                windowLayoutParams.y = newY.coerceAtLeast(0)
                windowManager.updateViewLayout(boardView, windowLayoutParams)
            }
        }
        return false
    }

    // 拖动右下角改变 board 的大小
    private fun resizeBoard(event: MotionEvent): Boolean {
        // A resize is a three-step process: down enlarges the window to the bottom-right of the
        // visible area and pins layContainer at the old size, each move resizes only layContainer
        // with no window update, and up shrinks the window to layContainer's laid-out size.
        // Returning true on down, move and up keeps the corner consuming the gesture.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // 记录按下时窗口宽高，内容区保持该大小
                val oldWindowWidth = windowLayoutParams.width
                val oldWindowHeight = windowLayoutParams.height
                downWindowX = windowLayoutParams.x.toFloat()
                downWindowY = windowLayoutParams.y.toFloat()
                downTouchX = event.rawX
                downTouchY = event.rawY
                // 窗口先扩展到可见区域的右下角，拖动时只改变内容区大小
                windowLayoutParams.width = (DisplayUtil.screenWidth - downWindowX).toInt()
                windowLayoutParams.height = (DisplayUtil.visibleHeight - downWindowY).toInt()
                windowManager.updateViewLayout(boardView, windowLayoutParams)
                layContainer.layoutParams.width = oldWindowWidth
                layContainer.layoutParams.height = oldWindowHeight
                layContainer.requestLayout()
            }
            MotionEvent.ACTION_CANCEL -> return false
            MotionEvent.ACTION_UP -> {
                windowLayoutParams.width = layContainer.width
                windowLayoutParams.height = layContainer.height
                windowManager.updateViewLayout(boardView, windowLayoutParams)
            }
            MotionEvent.ACTION_MOVE -> {
                // Both axes must be at least 5 px from the press point; a drag along only one axis
                // is ignored until the other axis also passes 5 px.
                if (abs(downTouchX - event.rawX) < 5 || abs(downTouchY - event.rawY) < 5) {
                    // 滑动距离太少，直接不处理
                    return false
                }
                // The size is the finger position minus the window origin, so the corner tracks
                // the finger. Example: origin (360,480) and finger (900,1300) give 540x820, and
                // the width is then raised to boardWidth (720 on a 1080-wide screen).
                val moveWidth = (event.rawX - downWindowX).toInt()
                val moveHeight = (event.rawY - downWindowY).toInt()

                val newWidth = moveWidth.coerceAtMost(DisplayUtil.screenWidth)
                val newHeight = moveHeight.coerceAtMost(DisplayUtil.screenHeight)
                layContainer.layoutParams.width = newWidth.coerceAtLeast(boardWidth)
                layContainer.layoutParams.height = newHeight.coerceAtLeast(minHeight)
                layContainer.requestLayout()
            }
            else -> return false
        }
        return true
    }

    /**
     * Toggles the container height between minHeight and boardHeight, based on the height before
     * the animation starts. Example with boardHeight 960 and minHeight 64: an oldHeight of 300
     * grows to 960, an oldHeight at or below 64 grows from 64, and an oldHeight of 960 or more
     * shrinks to 64.
     */
    private fun animateBoardSize() {
        layContainer.measure(
                View.MeasureSpec.makeMeasureSpec(DisplayUtil.screenWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(DisplayUtil.screenHeight, View.MeasureSpec.AT_MOST))
        val oldHeight = layContainer.height
        ValueAnimator.ofFloat(0F, 1F).apply {
            addUpdateListener {
                val percent = it.animatedValue as Float
                if (oldHeight < boardHeight) {
                    // 少于 board 高度变为 board 高度
                    val startHeight = if (oldHeight <= minHeight) {
                        minHeight
                    } else {
                        oldHeight
                    }
                    layContainer.layoutParams.height = startHeight + ((boardHeight - startHeight) * percent).toInt()
                } else {
                    // 大于 board 高度变为 minHeight
                    layContainer.layoutParams.height = minHeight + ((oldHeight - minHeight) * (1 - percent)).toInt()
                }
                layContainer.requestLayout()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                // Before the board expands, the window is stretched to the bottom of the visible
                // area so the growing container is not clipped; when collapsing, the window keeps
                // its size until the end.
                override fun onAnimationStart(animator: Animator) {
                    if (oldHeight < boardHeight) {
                        windowLayoutParams.height = DisplayUtil.visibleHeight - windowLayoutParams.y
                        windowManager.updateViewLayout(boardView, windowLayoutParams)
                    }
                }
            })
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {
                }

                // The window height is fitted to the container's final height at the end; the
                // window width is left unchanged.
                override fun onAnimationEnd(animator: Animator) {
                    windowLayoutParams.height = layContainer.height
                    windowManager.updateViewLayout(boardView, windowLayoutParams)

                    if (oldHeight < boardHeight) {
                        // pager 底部留出 30dp 的空隙
                        layCellViewPager.setPadding(0, 0, 0, dip(30F))
                        layCellViewPager.requestLayout()
                    }
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {
                }
            })
        }.start()
    }

    companion object {
        /**
         * Both sizes are computed once, when the class loads, from the screen size at that moment;
         * a 1080x1920 screen gives 720 and 960.
         */
        private val boardWidth: Int = DisplayUtil.screenWidth * 2 / 3
        private val boardHeight: Int = DisplayUtil.screenHeight / 2
    }

    /**
     * Serves a fixed list of views: each page is added to the container when it is instantiated,
     * and a page matches an object only when they are the same view instance.
     */
    private class ListPagerAdapter(val views: List<View>) : PagerAdapter() {
        override fun getCount(): Int {
            return views.size
        }

        override fun getItemPosition(`object`: Any): Int {
            return super.getItemPosition(`object`)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(views[position])
            return views[position]
        }

        override fun isViewFromObject(view: View, o: Any): Boolean {
            return view === o
        }
    }

}
