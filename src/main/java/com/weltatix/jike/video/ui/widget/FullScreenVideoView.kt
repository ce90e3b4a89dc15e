/*
 * Hosts full-screen video playback inside a FrameLayout. At construction it inflates the layout,
 * binds child views, builds gesture helpers and wires controller events. Afterwards it routes
 * touches, volume keys and back presses into orientation changes, brightness, volume and seek
 * adjustments, entering the small window, or exiting. Playback decisions go through the FullHost
 * given to setFullHost, and many paths dereference it with !!, so it must be set before touches,
 * key events or transitions arrive. The transitioning flag is shared by the animated entry and
 * exit paths and by the orientation listener: while it is set, new animated transitions and
 * sensor-driven rotation are skipped and the status area is hidden. The video ratio arrives
 * through onReuse or setWidthHeightRatio and is passed to the gesture helper, the host and the
 * video layout.
 */
package com.weltatix.jike.video.ui.widget

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.function.ActionCallback
import android.animation.AnimatorListenerAdapter
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.core.util.Orientation
import com.weltatix.jike.core.util.OrientationListener
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.player.VideoPlayerControl
import io.belvinor.jellow.R
import com.weltatix.jike.video.VideoHandlerRegistry
import com.weltatix.jike.video.VideoUtils
import com.weltatix.jike.video.gesture.LoadingTimeoutHelper
import com.weltatix.jike.video.gesture.MiniPlayerController
import com.weltatix.jike.video.gesture.OrientationAnimHelper
import com.weltatix.jike.video.gesture.OrientationAnimHelper.ScreenState
import com.weltatix.jike.video.gesture.OrientedGestureDetector
import com.weltatix.jike.video.gesture.ThrottledTrigger
import com.weltatix.jike.video.model.VideoListParam.ScreenMode
import com.weltatix.jike.video.ui.FullHost
import com.weltatix.jike.video.ui.VideoContainer
import com.weltatix.jike.video.ui.VideoView
import com.weltatix.jike.video.ui.VideoView.ViewState
import com.weltatix.jike.video.ui.animation.TransitionAnimator
import com.weltatix.jike.video.ui.animation.VideoTransitionParams
import com.weltatix.jike.video.ui.controller.VideoController
import io.belvinor.android.sdk.attr.dip

/**
 * 全屏视频播放视图, 提供控制条、音量/亮度/进度手势等控制模块。
 *
 * 支持全屏，横屏，小窗三种播放模式
 */
class FullScreenVideoView(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), VideoView {

    /**
     * All lateinit views are assigned in bindViews during construction; in edit mode initView
     * returns before that, so they stay unassigned there.
     */
    private lateinit var layRoot: View
    private lateinit var animView: View
    private lateinit var layVideo: VideoPlayLayout
    private lateinit var layStatus: View
    private lateinit var videoController: VideoController
    private lateinit var volumeIndicator: VolumeIndicator
    private lateinit var gestureIndicator: GestureIndicator

    //手势识别区
    private var loadingHelper: LoadingTimeoutHelper? = null//视频加载过慢提示
    private var touchGestureHelper: MiniPlayerController? = null//移动,缩放,手势回调
    private var swipeGestureHelper: OrientedGestureDetector? = null//托动,音量,进度回调
    private var tapHelper: ThrottledTrigger? = null//单击,双击,手势回调

    private var fullHost: FullHost? = null//管理视频播放

    /**
     * Locks a touch sequence to the helper that first claimed it: with 1 all later events go to
     * swipeGestureHelper, with 2 to touchGestureHelper, until ACTION_UP or ACTION_CANCEL resets it
     * to 0.
     */
    private var touchState = 0 //记录手势有没有发生,0无手势,1托动手势,2移动手势

    //取状态,展示UI
    private var fullScreenFlag = false//为 true 时忽略下一次方向变化
    private lateinit var orientationHelper: OrientationAnimHelper//横竖屏处理类
    private var transitioning = false//是否在执行动画
    private var orientationListener: OrientationListener? = null//监听=>全屏状态
    /**
     * Zero means unknown: it is reset to 0 on VIEW_STATE_RESET, and startPlaybackAnimated passes
     * it to the builder only when it is positive.
     */
    private var videoRatio = 0f //视频的宽高比
    private var wasPlaying = false//是否处于恢复状态
    /**
     * Set by setupVideoController; double taps and setMediaVisibility use it, and
     * setMediaVisibility does nothing while it is null.
     */
    private var mediaPlayer: VideoPlayerControl? = null //播放

    /**
     * Reads false until bindViews has run, because animView is lateinit and would throw if read
     * earlier.
     */
    private val isAnimViewMoved: Boolean
        get() {
            if (layoutReady) {//获取视频窗口的y坐标
                return animView.top > 0
            }
            return false
        }

    /**
     * Set right after bindViews in initView; in edit mode it stays false, so isAnimViewMoved never
     * reads the unassigned animView.
     */
    private var layoutReady = false

    /**
     * Once adjustVolume sets it, it replaces the audio service's focusProgress as the base for
     * later swipe deltas; none of the code here clears it.
     */
    private var lastVolume: Float? = null // 手势调整后的音量

    /**
     * Registered with the audio focus handler on attach and removed on detach.
     */
    private val networkCallback: ActionCallback<Boolean> = NetworkSwitchCallback

    init {
        initView()// 初始化View
    }

    /**
     * The first event that a helper accepts claims the gesture: in landscape the swipe detector
     * gets it, otherwise the move controller does. For example, if touchGestureHelper accepts a
     * move, touchState becomes 2 and the rest of that sequence goes only to it. Events no helper
     * took fall back to super, which consumes them because setupDefaults makes the view clickable.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        var result = false
        //处理手势
        if (touchState == 0) {//无手势时
            if (orientationHelper.isLandscape) {//处于横屏时
                if (swipeGestureHelper!!.handleTouchEvent(event, orientationHelper.orientation)) {//托动手势=>亮度,声音,进度
                    result = true
                    touchState = 1
                }
            } else {
                if (touchGestureHelper!!.onTouchEvent(event)) {//移动手势
                    result = true
                    touchState = 2
                }
            }
        } else {
            when (touchState) {
                1 ->//托动事件
                    result = swipeGestureHelper!!.handleTouchEvent(event, orientationHelper.orientation)
                2 ->//处理移动事件
                    result = touchGestureHelper!!.onTouchEvent(event)
            }
            //手指抬起或取消动作时
            if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
                // Reset only after the claiming helper has received the final UP or CANCEL, so
                // that helper still sees the end of its gesture.
                touchState = 0
            }
        }
        //标记非手势事件(用于区分是否是单击事件); 要区分是点击事件还是手势事件,只有在手势事件结束,镜头未移动时,才认为是点击事件
        if (!result && event.actionMasked == MotionEvent.ACTION_UP
                //画面未被移动
                && !isAnimViewMoved) {
            // Fires only for an ACTION_UP that no helper consumed, and only while animView sits at
            // its top; ThrottledTrigger then reports it through onSingleClick or onDoubleClick.
            tapHelper!!.trigger()//触发单双击事件
        }
        if (!result) {
            result = super.onTouchEvent(event)
        }
        return result
    }

    /**
     * Volume and back keys are consumed on both down and up so nothing further up handles them;
     * volume acts on ACTION_DOWN and back acts on ACTION_UP, so each press acts once.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        when (event.keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    stepVolume(true)//加音量
                }
                return true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    stepVolume(false)//减音量
                }
                return true
            }
            //返回键
            KeyEvent.KEYCODE_BACK -> {
                if (event.action == KeyEvent.ACTION_UP) {
                    // When the host cannot exit and the view is landscape, back only rotates to
                    // portrait; a second back press then reaches exitFullScreen.
                    if (!fullHost!!.canExit() && orientationHelper.isLandscape) {//如果横着设备,仅将状态改为竖着,不退出视频播放窗口
                        switchOrientation(ScreenState.PORTRAIT)
                        return true
                    }
                    exitFullScreen()//退出视频播放窗口(global)
                }
                return true
            }
            else -> return super.dispatchKeyEvent(event)
        }
    }

    /**
     * Reads focusProgress after calling the audio service and shows it in the volume indicator; a
     * negative level is not shown.
     */
    private fun stepVolume(isUp: Boolean) {
        val audioService = ServiceHub.getAudioService()
        audioService.setFocusEnabled(isUp)
        val volumeLevel = audioService.focusProgress
        if (volumeLevel >= 0) {
            volumeIndicator.setVolume(volumeLevel/*设置当前的音量级别*/)
        }
    }

    /**
     * Order matters: bindViews must run before initControllers, because OrientationAnimHelper and
     * MiniPlayerController receive views from it. orientationHelper must exist before
     * bindListeners registers a listener that reads it. In edit mode only the layout is inflated.
     */
    private fun initView() {
        ViewUtils.inflateAttached(getContext(), R.layout.layout_full_video, this)// 讲布局加载到视图中
        if (isInEditMode) {//视图是否正在被编辑
            return
        }
        bindViews()//绑定所有组件
        layoutReady = true//ui准备完毕
        //加载gesture手势管理
        initControllers()//初始化控制器
        bindListeners()//设置组件监听器
        setupDefaults()//初始化默认数据
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isInEditMode) {
            return
        }
        // Paired with the removal in onDetachedFromWindow, so the shared callback object stays
        // registered only while the view is attached.
        val audioFocusManager = VideoHandlerRegistry.audioFocusHandler
        audioFocusManager.addPlaybackListener(networkCallback)
    }

    /**
     * 设置控制条和手势指示器的边距
     */
    private fun applyOrientation(sysBarTop: Int) {
        videoController.setControlsMargin(sysBarTop)
        gestureIndicator.adjustMargins(sysBarTop)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels pending tap handling and any running move animation so that they do not act on a
        // detached view.
        tapHelper?.cancel()
        touchGestureHelper?.cancelAnimation()
        VideoHandlerRegistry.audioFocusHandler.removePlaybackListener(networkCallback)
    }

    override fun getContainer(): VideoContainer {
        return getVideoLayout()
    }

    private fun bindViews() {
        layRoot = findViewById(R.id.lay_root)
        animView = findViewById(R.id.anim_view)
        layVideo = findViewById(R.id.lay_video)
        layStatus = findViewById(R.id.lay_status)
        videoController = findViewById(R.id.video_controller)
        volumeIndicator = findViewById(R.id.volume_indicator)
        gestureIndicator = findViewById(R.id.gesture_indicator)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Width is handed over as the short side and height as the long side, so the view's own
        // frame is expected to be portrait.
        orientationHelper.shortSide = w
        orientationHelper.longSide = h
    }

    private fun bindListeners() {
        videoController.closeClicks().subscribe {
            exitFullScreen()//退出视频播放窗口(global)
        }
        // After toggling, the icon is refreshed from the layout's actual crop state.
        videoController.fitModeClicks().subscribe {
            layVideo.toggleFitMode()
            videoController.setFitModeIcon(layVideo.isCenterCrop)
        }
        // Any seek event requests LANDSCAPE_LEFT, which becomes an exit when the host reports
        // canExit.
        videoController.seekEvents().subscribe { requestOrientation(ScreenState.LANDSCAPE_LEFT) }
        videoController.errorButtonClicks().subscribe {
            fullHost!!.openInWeb(context)
        }
        videoController.setOnReplayListener {
            fullHost?.onReplay() //重播
        }
        //方向监听器
        orientationListener = OrientationListener(context) { orientation ->
            if (orientation == Orientation.PORTRAIT_INVERSE) return@OrientationListener//手机倒着放时
            if (isTransitioning()) return@OrientationListener//动画过程中
            // Swallows exactly one callback after a resume that set the flag, so the first sensor
            // reading does not trigger a rotation.
            if (fullScreenFlag) {
                fullScreenFlag = false
                return@OrientationListener
            }
            //更新 UI 组件(只要状态改变时,改变)
            val state = OrientationAnimHelper.fromOrientation(orientation)
            // Only a change of the mapped state triggers work, so repeated callbacks for the same
            // orientation are ignored.
            if (orientationHelper.state != state) {
                requestOrientation(state)
            }
        }
        //画面布局变化时更新状态栏的显示
        animView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> updateStatusVisibility() }
    }

    /**
     * Direction codes from the swipe detector are 0 for brightness, 1 for volume and 2 for seek;
     * only seek gets start and stop hooks around the progress drag.
     */
    private fun initControllers() {
        swipeGestureHelper = object : OrientedGestureDetector(getContext()) {
            override fun onGestureStart(direction: Int) {
                if (direction == 2) {
                    videoController.startProgress()//托动进度
                }
            }

            override fun onGestureProgress(direction: Int, distance: Float) {
                when (direction) {
                    0 -> adjustBrightness(distance)//调整亮度
                    1 -> adjustVolume(distance)//调整音量
                    2 -> videoController.setSeekProgress(distance)
                }//调整进度
            }

            override fun onGestureEnd(direction: Int) {
                if (direction == 2) {
                    videoController.stopProgress()
                }
            }
        }
        tapHelper = object : ThrottledTrigger() {
            // In portrait a single tap leaves full screen; in landscape it only shows or hides the
            // controls.
            override fun onSingleClick() {
                if (orientationHelper.isLandscape) {
                    videoController.toggleControls()//显示隐藏
                } else {
                    exitFullScreen()
                }
            }

            override fun onDoubleClick() {
                VideoUtils.togglePlayback(mediaPlayer)
            }
        }
        // The slow-load message passes along the host's retry flag, which is false when no host is
        // set.
        loadingHelper = object : LoadingTimeoutHelper(this@FullScreenVideoView) {
            override fun showSlowHint(message: String?) {
                videoController.showError(message, fullHost?.isErrorRetryable ?: false)
            }
        }
        // The callback's flag chooses between entering the small window and exiting full screen.
        touchGestureHelper = MiniPlayerController(animView) { entersToSmallWindow ->
            if (entersToSmallWindow)
                enterSmallWindow()
            else
                exitFullScreen()
        }
        orientationHelper = OrientationAnimHelper(layRoot)
        // Status callbacks are forwarded to the host; with no host set, handleState returns false,
        // debugName is empty and priority is 0.
        videoController.setReplayCallback(object : VideoStatusCallback {
            override fun handleState(state: Int): Boolean {
                return fullHost?.handleState(state) ?: false
            }

            override fun onStateChanged(state: Int) {
                fullHost?.onVideoState(this@FullScreenVideoView, state)
            }

            override val debugName: String
                get() = fullHost?.title ?: ""

            override val priority: Int
                get() = fullHost?.position ?: 0
        })
    }

    /**
     * Requires a host, because the !! throws if none is set; the share handler is called with the
     * small_window key before the host is notified.
     */
    private fun enterSmallWindow() {
        val fullHost = this.fullHost!!
        val shareHandler = VideoHandlerRegistry.shareHandler
        shareHandler.shareVideo(context, "small_window", fullHost.shareExtras)
        fullHost.onEnterSmallWindow()
    }

    /**
     * Every requested rotation becomes an exit when the host reports canExit, so sensor and seek
     * rotations only take effect in hosts that stay open.
     */
    private fun requestOrientation(state: ScreenState) {
        if (fullHost!!.canExit()) {
            exitFullScreen()
        } else {
            switchOrientation(state)
        }
    }

    /**
     * Pivots at 0,0 make scale and rotation on layRoot apply about its top-left corner. Fit-mode
     * switching starts disabled until setVideoSizeRatio decides. Margins use the status bar height
     * but at least 12dp: a 24px bar on a 3x screen gives max(24, 36) = 36.
     */
    private fun setupDefaults() {
        isClickable = true
        videoController.bindFitModeAction(false)
        layRoot.pivotX = 0f
        layRoot.pivotY = 0f
        layVideo.setFitMode(VideoPlayLayout.FitMode.FIT_MODE_CENTER)

        val statusBarHeight = DisplayUtil.statusBarHeight
        applyOrientation(Math.max(statusBarHeight, context.dip(12)))
    }

    /**
     * 调整屏幕亮度
     */
    private fun adjustBrightness(distance: Float) {
        // A window brightness of -1 means the window follows the system setting, so the base is
        // then read from DisplayUtil. The delta is added and the result clamped to 0..1; for
        // example 0.9 + 0.25 gives 1.0. Controls are hidden while the indicator is shown.
        val activity = ContextUtils.getActivity(context)
        if (activity != null) {
            val window = activity.window
            val attrs = window.attributes
            if (attrs != null) {
                var screenBrightness = attrs.screenBrightness//亮度
                if (screenBrightness == -1F) {
                    screenBrightness = DisplayUtil.screenBrightness
                }
                screenBrightness += distance
                screenBrightness = Math.max(0f, Math.min(screenBrightness, 1f))
                attrs.screenBrightness = screenBrightness
                window.attributes = attrs
                videoController.setControlsVisible(false)
                gestureIndicator.showBrightness(screenBrightness)
            }
        }
    }

    private fun adjustVolume(distance: Float) {
        // The base is the last value set here, or the service's level on the first swipe, so
        // consecutive deltas build on each other. For example, base 0.4 with distance -0.5 clamps
        // to 0. The sign of distance tells animateFocus the direction.
        var volumeLevel = lastVolume ?: ServiceHub.getAudioService().focusProgress
        volumeLevel += distance
        volumeLevel = Math.max(0f, Math.min(volumeLevel/*最大的音量*/, 1f))
        videoController.setControlsVisible(false)
        gestureIndicator.showVolume(volumeLevel)
        ServiceHub.getAudioService().animateFocus(volumeLevel, distance > 0)
        lastVolume = volumeLevel
    }
    /**
     * 切换视频播放方向(横/竖)
     * @param toState 横/竖屏
     */
    private fun switchOrientation(toState: ScreenState) {
        // Starts the animated change and updates the controller at once, before the animation
        // finishes.
        applyOrientationChange(toState)
        updateControllerOrientation()
    }

    private fun animateOrientation(newState: ScreenState, action: () -> Unit) {
        // Posted, so the state change and action run on a later message-loop turn; callers that
        // set transitioning beforehand must clear it inside action.
        post {
            // Forces animView back to match_parent in both dimensions before the new state is
            // applied.
            animView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            animView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            val oldState = orientationHelper.state
            orientationHelper.state = newState
            orientationHelper.applyFromState(oldState)
            updateControllerOrientation()
            action()
        }
    }

    /**
     * 把当前屏幕状态更新为,传递过来的[ScreenState],并开始进行动画渲染
     * @param targetState 目标状态
     */
    private fun applyOrientationChange(targetState: ScreenState) {
        //恢复初始化状态
        animView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        animView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        // The old state is captured before being overwritten so the helper can animate from it.
        val fromState = orientationHelper.state
        //不同状态进行转向动画
        orientationHelper.state = targetState
        // transitioning follows the animator, so the orientation listener and
        // startPlaybackAnimated stay idle while it runs.
        orientationHelper.animateFromState(fromState, object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                setTransitioning(true)
            }

            override fun onAnimationEnd(animation: Animator) {
                setTransitioning(false)
            }
        })
    }

    /**
     * Progress dragging is enabled only in landscape; when leaving landscape with the gesture
     * indicator visible, the view handler is asked to detach that indicator.
     */
    private fun updateControllerOrientation() {
        // 横屏时设置进度条可用
        val landscape = orientationHelper.isLandscape
        videoController.setProgressEnabled(landscape)
        if (!landscape && gestureIndicator.isShown) {
            // 强制隐藏手势指示器
            val viewHandler = VideoHandlerRegistry.viewHandler
            viewHandler.onViewDetached(gestureIndicator)
        }
    }

    /**
     * Resets fit mode to center. The toggle is offered only when height / ratio differs from the
     * view width by more than 100px. For example, a 1080x2340 view with ratio 1.777 gives 2340 /
     * 1.777 ≈ 1317, which is 237 off 1080, so the toggle is enabled.
     */
    private fun setVideoSizeRatio(ratio: Float/*视频的快高比*/) {
        touchGestureHelper!!.updateAspectRatio(ratio)
        fullHost!!.setRatio(ratio)
        layVideo.setFitMode(VideoPlayLayout.FitMode.FIT_MODE_CENTER)
        videoController.bindFitModeAction(ratio > 0 && Math.abs(height / ratio - width) > 100)//画面与视图比例差异较大时才可切换填充模式
        videoController.setFitModeIcon(layVideo.isCenterCrop)
    }

    fun isTransitioning(): Boolean {
        return transitioning
    }

    /**
     * 连接播放器
     */
    fun setFullHost(fullHost: FullHost) {
        this.fullHost = fullHost
    }

    fun getVideoLayout(): VideoPlayLayout {
        return layVideo
    }

    /**
     * RESET sets videoRatio back to 0, so the next animated transition keeps the builder's own
     * ratio. LOAD_START arms the slow-load timeout that applyRatio cancels.
     */
    override fun updateViewState(viewState: ViewState) {
        when (viewState) {
            ViewState.VIEW_STATE_RESET -> {
                layVideo.reset()
                videoRatio = 0f
            }
            // Shows a fixed load-failure message, with retry offered according to the host's flag.
            ViewState.VIEW_STATE_ERROR -> videoController.showError("加载失败", fullHost?.isErrorRetryable ?: false)
            ViewState.VIEW_STATE_LOAD_START -> loadingHelper!!.scheduleTimeout()
            ViewState.VIEW_STATE_INVALID -> videoController.setProgressInteractive(false)
            else -> {}
        }
    }

    /**
     * Shows the retained frame immediately and applies the given ratio without the frame check
     * that setWidthHeightRatio performs.
     */
    override fun onReuse(frame: Bitmap?, ratio: Float) {
        layVideo.setCurrentFrame(frame)
        applyRatio(ratio)
    }

    override fun setWidthHeightRatio(ratio: Float) {
        // During progress the ratio is applied only while no current frame is shown, so a frame's
        // own ratio from onReuse is not overwritten.
        if (!layVideo.checkCurrentFrame()) {
            applyRatio(ratio)
        }
    }

    /**
     * A known ratio means loading has progressed, so the slow-load timeout is cancelled and
     * progress interaction is re-enabled, undoing VIEW_STATE_INVALID.
     */
    private fun applyRatio(ratio: Float) {
        videoRatio = ratio
        setVideoSizeRatio(ratio)
        layVideo.setW2hRatio(ratio)

        loadingHelper!!.cancelTimeout()
        videoController.setProgressInteractive(true)
    }

    override fun updatePlaybackState(state: Int) {
        videoController.setPlayState(state)
    }

    override fun setupVideoController(controller: VideoPlayerControl) {
        videoController.setMediaPlayer(controller)
        mediaPlayer = controller
    }

    fun exitFullScreen() {
        // Requires a host; the !! throws if setFullHost was never called.
        fullHost!!.onExitFullScreen()
    }

    /**
     * 视频过渡到全屏播放
     */
    fun startPlayback(paramsBuilder: VideoTransitionParams.Builder, startMode: ScreenMode) {
        // There are two paths. With animation enabled and a mode other than NORMAL, orientation
        // follows the transition's update fraction and targetModeAction runs from the builder's
        // end listener. Otherwise the mode is applied directly, and ChainedAction ends the builder
        // before targetModeAction runs. For example, LANDSCAPE_LEFT without animation sets
        // transitioning, rotates through animateOrientation, then ends the builder and refreshes
        // the controller.
        val needsOrientation = startMode.isLandscape
        val endToSmallWindow = startMode == ScreenMode.SMALL

        // 目标模式的操作
        val targetModeAction: () -> Unit = {
            when (startMode) {
                ScreenMode.SMALL -> {
                    enterSmallWindow()
                }
                // Landscape modes refresh progress enabling and restart the controls' auto-hide;
                // NORMAL does nothing here.
                ScreenMode.LANDSCAPE_LEFT, ScreenMode.LANDSCAPE_RIGHT -> {
                    updateControllerOrientation()
                    videoController.resetAutoHide()
                }
                else -> {}
            }
            Unit
        }
        // 动画可用时
        if (!TransitionAnimator.isDisabled() && startMode != ScreenMode.NORMAL) {
            // When the transition ends, the mode action runs and the host's ratio is reapplied to
            // the layout, except when ending in the small window.
            paramsBuilder.addEndListener {
                targetModeAction()
                if (!endToSmallWindow) {
                    layVideo.setW2hRatio(fullHost!!.videoRatio)
                }
            }
            if (needsOrientation) {
                // 旋转到目标方向
                val sourceState = orientationHelper.state
                // The state is set to the target up front; each update then blends from
                // sourceState by that update's fraction.
                orientationHelper.state = OrientationAnimHelper.fromScreenMode(startMode)
                paramsBuilder.addUpdateListener { fraction -> orientationHelper.interpolateFromState(sourceState, fraction) }
            }
            startPlaybackAnimated(paramsBuilder, endToSmallWindow)
            return
        }
        // 创建动作链
        val action = ChainedAction(paramsBuilder, targetModeAction)
        if (needsOrientation) {
            // 旋转屏幕并执行动作链
            setTransitioning(true)
            // The rotation is posted; once the state is applied, the callback clears transitioning
            // and then runs the chain, which ends the builder before the mode action.
            animateOrientation(OrientationAnimHelper.fromScreenMode(startMode)) {
                // 旋转完成后执行动作链
                setTransitioning(false)
                action()
            }
        } else {
            if (endToSmallWindow) {
                // 立刻应用小窗口尺寸
                val rect = MiniPlayerController.rectForRatio(paramsBuilder.ratio)
                TransitionAnimator.applyRect(animView, rect)
            }
            // 执行动作链
            action()
        }
    }

    /**
     * 退出全屏, 过渡到目标区域
     */
    fun startPlaybackInRect(paramsBuilder: VideoTransitionParams.Builder, targetRect: Rect) {
        // From portrait, with or without animation, the builder is ended immediately. From
        // landscape it either animates toward targetRect while blending back to PORTRAIT, or, with
        // animation disabled, rotates through animateOrientation and ends the builder afterwards.
        if (!TransitionAnimator.isDisabled() && orientationHelper.isLandscape) {
            // 动画可用且处于横屏时
            val oldLayoutRect = if (orientationHelper.isLandscape) MiniPlayerController.portraitRect else MiniPlayerController.landscapeRect
            // The ratio is the host's video ratio, and the start cover flag mirrors the layout's
            // current crop state.
            paramsBuilder.setRects(oldLayoutRect, targetRect)
                    .setRatio(fullHost!!.videoRatio)
                    .setCovers(layVideo.isCenterCrop, false)
            if (orientationHelper.isLandscape) {
                val sourceState = orientationHelper.state
                orientationHelper.state = ScreenState.PORTRAIT
                paramsBuilder.addUpdateListener { fraction -> orientationHelper.interpolateFromState(sourceState, fraction) }
                // The controller's orientation is refreshed only after the animation ends, so seek
                // remains enabled while it runs.
                paramsBuilder.addEndListener { updateControllerOrientation() }
            }
            startPlaybackAnimated(paramsBuilder)
            return
        }
        // 处于横屏时
        if (orientationHelper.isLandscape) {
            // 旋转屏幕并开始关闭动画
            setTransitioning(true)
            // transitioning is cleared before the builder ends, so its end listeners see an idle
            // view.
            val action: () -> Unit = {
                setTransitioning(false)
                paramsBuilder.notifyEnd()
            }
            animateOrientation(ScreenState.PORTRAIT, action)
        } else {
            // 竖屏: 直接结束
            paramsBuilder.notifyEnd()
        }
    }

    /**
     * 执行全屏播放的过渡动画
     */
    fun startPlaybackAnimated(paramsBuilder: VideoTransitionParams.Builder, toSmallWindow: Boolean = false) {
        // Calls made while transitioning are ignored. A positive videoRatio overrides the
        // builder's ratio. On end the view becomes idle and, unless ending in the small window,
        // animView is sized back to match_parent through applySize.
        if (transitioning) return
        setTransitioning(true)
        val videoRatio = videoRatio
        if (videoRatio > 0) {
            paramsBuilder.setRatio(videoRatio)
        }
        TransitionAnimator.createAnimator(paramsBuilder
                .setAnimView(animView)
                .setVideoLayout(getVideoLayout())
                .addEndListener {
                    setTransitioning(false)
                    if (!toSmallWindow) {
                        // 最后应用动画画面的尺寸
                        TransitionAnimator.applySize(animView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0)
                    }
                }
                .build()).start()
    }

    private fun updateStatusVisibility() {
        // Also runs on every animView layout change, so the status area is hidden during
        // transitions and while animView's top is below zero.
        layStatus.visibility = if (transitioning || isAnimViewMoved) View.GONE else View.VISIBLE
    }

    /**
     * 根据是否在过渡动画状态中, 调整指示器的显示状态
     *
     * @param transitioning 是否在执行动画
     */
    private fun setTransitioning(transitioning: Boolean) {
        this.transitioning = transitioning
        updateStatusVisibility()
    }

    /**
     * 恢复播放和方向的监听
     */
    fun resumePlayback() {
        // Media always resumes, but orientation listening is re-enabled only if setResumeState
        // last stored true.
        setMediaVisibility(true)
        if (wasPlaying) {
            toggleOrientationListener(true, fullScreenFlag)
        }
    }

    /**
     * 暂停播放和方向的监听
     */
    fun pausePlayback() {
        setMediaVisibility(false)
        toggleOrientationListener(false, false)
    }

    /**
     * 取消进行中的手势
     */
    fun cancelGesture() {
        touchGestureHelper?.checkPermission()
    }

    /**
     * 根据视图是否可见通知播放器
     */
    private fun setMediaVisibility(visible: Boolean) {
        // Does nothing until setupVideoController supplies a player; start and pause pass the same
        // flag value.
        if (mediaPlayer != null) {
            if (visible) {
                mediaPlayer!!.startWithFlag(8)
            } else {
                mediaPlayer!!.pauseWithFlag(8)
            }
        }
    }

    /**
     * 设置是否处于恢复状态
     */
    fun setResumeState(isResume: Boolean, fullScreenFlag: Boolean) {
        // Stores the resume state for later resumePlayback calls and applies it to the orientation
        // listener right away.
        wasPlaying = isResume
        toggleOrientationListener(isResume, fullScreenFlag)
    }

    /**
     * 隐藏控制条
     */
    fun hideController() {
        videoController.setControlsVisible(false)
    }

    /**
     * 方向监听
     */
    private fun toggleOrientationListener(isResume: Boolean, fullScreenFlag: Boolean) {
        // fullScreenFlag is only raised here, never lowered; the listener callback clears it. The
        // listener is created in bindListeners, so this needs initView to have run outside edit
        // mode.
        if (isResume) {
            orientationListener!!.enable()
            if (fullScreenFlag) {
                this.fullScreenFlag = true
            }
        } else {
            orientationListener!!.disable()
        }
    }

    companion object

}
