/*
 * Runs a video screen built from three collaborators: a list presenter in layContainer, a
 * full-screen container in layFullContainer, and a transition controller that moves playback
 * between them. Each collaborator reaches the others through lambdas, so they can be built in any
 * order as long as no lambda runs before setupContent finishes. A VideoListLoader parses the
 * intent and fetches further pages through SuggestionFetcher, which tags each returned message
 * with the source message. Touches go through rootView's intercept hook to a ListTouchInterceptor.
 * Turning the device to landscape rebinds the list's current end position as a landscape play
 * parameter.
 */
package com.weltatix.jike.business.video.ui.activity.videolist

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.ViewStub
import butterknife.BindView
import com.weltatix.jike.core.night.NightThemable
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.core.util.Orientation
import com.weltatix.jike.core.util.OrientationListener
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.response.message.MessageListResponse
import com.weltatix.jike.helper.CutoutHelper
import com.weltatix.jike.model.api.FeedApi2
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.video.VideoUtils
import com.weltatix.jike.video.model.VideoListParam
import com.weltatix.jike.video.model.VideoListParam.ScreenMode
import com.weltatix.jike.video.player.VideoStatusManager
import com.weltatix.jike.video.ui.CloseFullNotifier
import com.weltatix.jike.video.ui.FullVideoContainer
import com.weltatix.jike.video.ui.list.VideoListLoader
import com.weltatix.jike.video.ui.list.VideoTransitionController
import com.weltatix.jike.video.ui.list.contract.VideoFullscreenController
import com.weltatix.jike.video.ui.list.contract.VideoHostView
import com.weltatix.jike.video.ui.list.contract.VideoListSource
import com.weltatix.jike.video.ui.list.contract.VideoOverlay
import com.weltatix.jike.video.ui.list.contract.VideoPlayParam
import com.weltatix.jike.video.ui.list.contract.VideoPlayerController
import com.weltatix.jike.video.ui.list.contract.VideoPosition
import com.weltatix.jike.video.ui.list.touch.ListTouchHost
import com.weltatix.jike.video.ui.list.touch.ListTouchInterceptor
import com.weltatix.jike.video.ui.list.touch.ListTouchSource
import com.weltatix.jike.video.ui.list.touch.TouchEventSink
import com.weltatix.jike.view.widget.InterceptRelativeLayout
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.Observable

class VideoListActivity : RgGenericActivity<Message>(), NightThemable, VideoHostView {
    @BindView(R.id.layContainer)
    lateinit var layContainer: ViewGroup
    @BindView(R.id.layFullContainer)
    lateinit var layFullContainer: ViewGroup
    @BindView(R.id.layTipStub)
    lateinit var layTipStub: ViewStub

    @BindView(R.id.rootView)
    lateinit var rootView: InterceptRelativeLayout

    /**
     * The fetcher keeps the loader it is attached to, so each page request reads whatever
     * listParam the loader holds at that moment.
     */
    private val intentRouter: VideoListSource = VideoListLoader().apply { pageLoader = SuggestionFetcher(this) }
    /**
     * The same reference object is registered in onCreate and removed in onDestroy.
     */
    private val resumeCallback = this::finishWithoutAnimation
    private lateinit var listController: VideoOverlay
    /**
     * Stays null until setupContent; the lambdas handed to the other collaborators use !! on it,
     * so they must not run earlier.
     */
    private var fullContainerController: VideoPlayerController? = null
    private lateinit var orientationHelper: OrientationListener
    private val gestureDispatcher = ListTouchInterceptor()
    /**
     * Records the last value given to setActive, so onResume turns orientation listening back on
     * only when the screen was marked active.
     */
    private var shouldRestoreOrientation = false
    private var playerHost: VideoFullscreenController? = null
    /**
     * Once hideVideo sets this, dispatchTouchEvent consumes every touch, and nothing in this class
     * sets it back to false.
     */
    private var touchBlocked = false

    override fun getHostContext(): Context = hostActivity()

    fun hostActivity(): VideoListActivity = this

    override fun getLayoutResId(): Int {
        return R.layout.activity_video_list
    }

    override fun isStatusBarDarkText(): Boolean {
        return false
    }

    public override fun checkIntent(intent: Intent): Boolean {
        return intentRouter.parseIntent(intent, sourcePageName, currentPageName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // More pages are allowed only on a fresh start; after a restore from saved state the
        // loader starts with isHasMore false.
        intentRouter.isHasMore = savedInstanceState == null
        super.onCreate(savedInstanceState)
        CloseFullNotifier.addListener(resumeCallback)
    }

    override fun onDestroy() {
        super.onDestroy()
        CloseFullNotifier.removeListener(resumeCallback)
    }

    override fun setupContent() {
        super.setupContent()
        // Portrait readings are ignored, and so are readings when the list has no end position.
        // LANDSCAPE_LEFT maps to ScreenMode.LANDSCAPE_LEFT and every other landscape value maps to
        // LANDSCAPE_RIGHT.
        orientationHelper = OrientationListener(this) {
            if (!it.isLandscape) {
                return@OrientationListener
            }
            val targetPosition = listController.getEndPosition() ?: return@OrientationListener
            val screenMode = if (it == Orientation.LANDSCAPE_LEFT) ScreenMode.LANDSCAPE_LEFT else ScreenMode.LANDSCAPE_RIGHT
            // 当前视频切换至目标方向全屏播放
            playerHost?.bindPlayParam(VideoPlayParam(targetPosition.mediable, targetPosition.offset, screenMode, false))
        }
        // Runs before the controllers exist; it only touches orientationHelper, which was created
        // just above.
        setActive(true)

        // playerHost is still null here, so the presenter may call its supplier only after the
        // transition controller below has been assigned.
        listController = VideoListPresenter(layContainer, this, intentRouter, { playerHost!! })
        fullContainerController = FullVideoContainer(
                layFullContainer,
                intentRouter,
                { listController },
                { playerHost!! },
                this
        )
        playerHost = VideoTransitionController(
                this,
                { listController },
                { fullContainerController!! }
        )

        // The release and init calls come only after all three collaborators exist, because each
        // may resolve the others through its suppliers.
        listController.release()
        (fullContainerController as FullVideoContainer).initViews()
        playerHost!!.release()

        setupTouchListeners()
    }

    private fun setupTouchListeners() {
        gestureDispatcher.apply {
            root = (object : TouchEventSink {
                override fun dispatchEvent(ev: MotionEvent) {
                    rootView.dispatchTouchEvent(ev)
                }
            })
            list = (object : ListTouchSource {
                // The list's animation flag is what the interceptor reads as being "at end".
                override val isAtEnd: Boolean get() {
                    return listController.isAnimating
                }

                override val target: VideoPosition? get() {
                    return listController.getEndPosition()
                }
            })
            full = (object : ListTouchHost {
                // Touch-driven attachment always plays in NORMAL mode. The orientation path
                // instead picks a landscape mode.
                override fun attachTarget(targetPlayer: VideoPosition) {
                    playerHost!!.bindPlayParam(VideoPlayParam(targetPlayer.mediable, targetPlayer.offset, ScreenMode.NORMAL))
                }

                override val isFullscreen: Boolean get() {
                    return fullContainerController!!.isPlaying()
                }
            })
        }
        // Returning false lets the interceptor observe every event without taking it away from
        // rootView's children.
        rootView.setInterceptListener(object : InterceptRelativeLayout.InterceptListener {
            override fun onIntercept(ev: MotionEvent): Boolean {
                gestureDispatcher.onTouchEvent(ev, this@VideoListActivity)
                return false
            }

        })
    }

    override fun onResume() {
        super.onResume()
        if (shouldRestoreOrientation) {
            toggleOrientationListening(true)
        }
        // A visible full container restores the video UI. Otherwise the list is disabled and the
        // container hidden, and with no container only the list is disabled.
        val container = fullContainerController
        if (container != null && container.isVisible) {
            showVideo()
        } else {
            listController.setEnabled(false)
            fullContainerController?.hide()
        }
    }

    override fun onPause() {
        super.onPause()
        toggleOrientationListening(false)
        // A pause that is not a finish, such as another screen covering this one, leaves the full
        // container shown. The list is reset on every pause.
        if (!isFinishing) {
            fullContainerController?.show()
        }
        listController.reset()
    }

    override fun showVideo() {
        // If playerHost is still null, `null == false` is false, so the else branch hides the
        // system UI.
        if (CutoutHelper.isCutoutBlocked()) {
            return
        }
        if (playerHost?.isFullscreen == false) {
            // For normal mode the window turns black while the system UI comes back. After 500 ms
            // the background is set to transparent again.
            window.setBackgroundDrawable(ColorDrawable(Color.BLACK))
            val decorView = window.decorView
            SystemUtil.showSystemUi(decorView)
            postDelayed({ window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) }, 500)
            initStatusBarState()
        } else {
            SystemUtil.hideSystemUi(window.decorView)
        }
    }

    /**
     * The given colour is applied to the whole root background.
     */
    override fun setPosition(color: Int) {
        rootView.setBackgroundColor(color)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Key events go to the full container first. A null container or a false result falls
        // through to the default handling.
        return (fullContainerController?.onKeyEvent(event) ?: false) || super.dispatchKeyEvent(event)
    }

    override fun setActive(restoreOrientation: Boolean) {
        shouldRestoreOrientation = restoreOrientation
        toggleOrientationListening(restoreOrientation)
    }

    override fun hideVideo() {
        touchBlocked = true
    }

    private fun toggleOrientationListening(enabled: Boolean) {
        if (enabled) {
            orientationHelper.enable()
        } else {
            orientationHelper.disable()
        }
    }

    override fun isSwipeEnabled(): Boolean {
        // Swiping needs a container that is not playing; with no container this returns false.
        return fullContainerController?.isPlaying() == false
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (touchBlocked) {
            return true
        }
        // With a status bar height of, say, 72 px, an ACTION_DOWN at y = 40 is consumed while
        // nothing plays full screen. When the container is null, the comparison with false fails
        // and the check is skipped.
        if (fullContainerController?.isPlaying() == false
                && ev.actionMasked == MotionEvent.ACTION_DOWN
                && ev.y < DisplayUtil.statusBarHeight) {
            // consume touches that start in the status bar area
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun getIconColor(): Int {
        return this.color(R.color.white)
    }

    override fun finish() {
        // While full-screen playback runs, back-out only leaves full screen and the activity stays
        // open.
        if (fullContainerController?.isPlaying() == true) {
            playerHost!!.exitFullscreen()
            return
        }
        if (isFinishing) {
            super.finishWithoutAnimation()
            return
        }
        // The callback's flag decides between the zoom exit and a plain one. When playerHost is
        // null, nothing happens.
        playerHost?.toggleLoading(intentRouter.isHasMore) {
            if (it) {
                finishWithZoomAnimation()
            } else {
                finishWithoutAnimation()
            }
        }
    }

    override fun getPageName(): String {
        return "VIDEO_STREAM"
    }

    private class SuggestionFetcher(private val loader: VideoListLoader) : (Any?) -> Observable<MessageListResponse> {
        /**
         * The cursor is null for the first page; the same value is passed to the handler as its
         * extra.
         */
        override fun invoke(cursor: Any?): Observable<MessageListResponse> {
            val param = loader.listParam
            val message = param.firstMessage
            return FeedApi2.getRelatedVideos(message, cursor, param.topicExtras)
                    .map(SuggestionResponseHandler(message, param, cursor))
        }

        private class SuggestionResponseHandler(private val sourceMessage: Message, private val listParam: VideoListParam, private val extra: Any?) : Function<MessageListResponse, MessageListResponse> {
            override fun apply(response: MessageListResponse): MessageListResponse {
                // fromIterable with forEach runs on the calling thread, so every message is tagged
                // before response is returned.
                Observable.fromIterable(response.data)
                        .forEach(Consumer<Message> { message ->
                            message.putEventProperty("ref_id", sourceMessage.id)
                            message.putEventProperty("ref_type", sourceMessage.type)
                            // The event bundle comes from the list's extras, while ref_id and
                            // ref_type come from the first message of the list.
                            message.eventBundle = listParam.getExtras()
                        })
                // Only the first page (null cursor) on devices that allow rotation marks its first
                // message as rotatable. An empty page marks nothing.
                if (extra == null && VideoUtils.isRotateSupported()) {
                    // 仅在第一次设置可旋转
                    response.data.firstOrNull()?.let {
                        VideoStatusManager.instance.setRotatableContent(it)
                    }
                }
                return response
            }
        }
    }
}
