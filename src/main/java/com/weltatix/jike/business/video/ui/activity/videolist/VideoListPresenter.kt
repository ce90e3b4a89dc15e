/*
 * Builds a vertically paged, touch-lockable video list inside the given container and serves as
 * the VideoOverlay over it. Calling release() creates the fullscreen controller from the factory
 * and then the list and adapter. Most other overrides read lateinit fields set there, so they
 * depend on release() having run first. Pages come from the source model. The item bound at the
 * starting position hands the list parameters to the controller once, and playback queries go
 * through the auto-player wrapped around the list.
 */
package com.weltatix.jike.business.video.ui.activity.videolist

import android.graphics.Rect
import android.view.ViewGroup
import androidx.recyclerview.widget.PagerSnapHelper
import com.weltatix.jike.business.feed.ui.card.BaseCardBinder
import com.weltatix.jike.business.video.ui.VideoFeedAutoPlayer
import com.weltatix.jike.business.video.ui.VideoListViewHolder
import com.weltatix.jike.business.video.ui.widget.LockableMessageListView
import com.weltatix.jike.data.client.ability.VideoContent
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.response.message.MessageListResponse
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.video.model.VideoListParam
import com.weltatix.jike.video.ui.list.contract.VideoFullscreenController
import com.weltatix.jike.video.ui.list.contract.VideoHostView
import com.weltatix.jike.video.ui.list.contract.VideoListSource
import com.weltatix.jike.video.ui.list.contract.VideoOverlay
import com.weltatix.jike.video.ui.list.contract.VideoPlayParam
import com.weltatix.jike.video.ui.list.contract.VideoPosition
import com.weltatix.jike.video.ui.widget.VideoStatusCallback
import io.belvinor.jellow.R
import com.weltatix.jike.business.feed.ui.card.CompositeCardViewHolder
import io.reactivex.Observable

class VideoListPresenter(private val container: ViewGroup, private val root: VideoHostView, private val model: VideoListSource, private val managerFactory: () -> VideoFullscreenController) : VideoOverlay {

    /**
     * Assigned only in release(). The bind hook and the fullscreen methods throw if they run
     * before it.
     */
    private lateinit var manager: VideoFullscreenController

    private lateinit var recyclerView: LockableMessageListView
    private lateinit var adapter: BaseListAdapter<*, *>
    /**
     * Stays null until createRecyclerView runs, so the safe calls below return null or do nothing
     * before then.
     */
    private var playingHelper: VideoFeedAutoPlayer? = null
    private val snapHelper = PagerSnapHelper()

    /**
     * Guards the one-time playWithCallback in onBind. Nothing in this class resets it to false.
     */
    private var loadingMore = false
    /**
     * Set to true in setEnabled and cleared in reset.
     */
    private var paused = false
    /**
     * Starts true, matching a list that accepts touches, so the first setVideoListEnable(true)
     * returns without touching any views.
     */
    private var touchEnabled = true


    override fun release() {
        // The controller is created before the views because the bind hook of any item may call
        // it.
        manager = managerFactory.invoke()
        initViews()
    }

    private fun initViews() {
        createRecyclerView()
        createAdapter()
        recyclerView.setAdapter(adapter)

        container.addView(recyclerView)
        recyclerView.onDataLoaded(model.messages)
        // A position of 0 or less skips the scroll, since the list already starts at the top.
        // Position 3 jumps straight to item 3.
        model.listParam.position.takeIf { it > 0 }?.run { recyclerView.scrollToPosition(this) }
    }

    private fun createRecyclerView() {
        recyclerView = object : LockableMessageListView(container.context) {
            // Each page request delegates to the model and unlocks the list on both success and
            // error. Only a first page (null key) that has items triggers a relayout.
            override fun requestPage(loadMoreKey: Any?): Observable<MessageListResponse> {
                return model.loadPage(loadMoreKey)
                        .doOnNext {
                            val layoutManager = recyclerView.linearLayoutManager
                            if (loadMoreKey == null && it.data.isNotEmpty()) layoutManager.requestLayout()
                            setVideoListEnable(true)
                        }
                        .doOnError { setVideoListEnable(true) }
            }
        }
        // Swipes settle on a single item at a time.
        snapHelper.attachToRecyclerView(recyclerView)

        playingHelper = VideoFeedAutoPlayer(recyclerView)
        // Seeds the paging key so the next page request continues from the list parameters'
        // attachment.
        recyclerView.loadMoreKey = model.listParam.attachment
    }

    private fun setVideoListEnable(enable: Boolean) {
        // Root, list and snap helper are only touched when the lock state actually changes.
        if (touchEnabled == enable) return

        touchEnabled = enable
        root.setActive(enable)
        recyclerView.setTouchEnable(enable)
        // snapping is only attached while the list accepts touches
        snapHelper.attachToRecyclerView(if (enable) recyclerView else null)
    }

    private fun createAdapter() {
        // No default holder, no loading footer and no header margin. Message items are rendered
        // only through the registered binder.
        adapter = object : BaseListAdapter<CompositeCardViewHolder, com.weltatix.jike.data.client.ClientItem>(CompositeCardViewHolder::class.java) {
            override fun createItemHolder(parent: ViewGroup): CompositeCardViewHolder? = null
            // the videos are bound by the Message binder registered below
            override fun isMultiType() = true
            override fun isLoadingEnabled() = false
            override fun getHeaderMargin(): Int = 0
        }.apply {
            register(Message::class.java,
                    BaseCardBinder(R.layout.list_item_video_list) { view, host ->
                        object : VideoListViewHolder(view, host, this@VideoListPresenter) {
                            override fun onBind(original: Message?, item: Message, position: Int) {
                                super.onBind(original, item, position)
                                // hand the initially selected item over to the manager only once
                                if (position == model.listParam.position && !loadingMore) {
                                    loadingMore = true
                                    manager.playWithCallback(model.listParam, model.isHasMore) {
                                        // The action the controller passes is queued on the item
                                        // view rather than run inside the bind call.
                                        itemView.post { it.invoke() }
                                    }
                                }
                            }
                        }
                    })
        }
    }


    override fun setScale(value: Float) {
        // Scale is applied as the container's alpha.
        container.alpha = value
    }

    override fun setOverlayVisible(isVisible: Boolean) {
        // Hiding uses alpha 0, so the list keeps its layout.
        recyclerView.alpha = if (isVisible) 1F else 0F
    }

    override fun getBounds(): Rect = Rect().apply {
        recyclerView.getGlobalVisibleRect(this)
    }

    override val isOverlayShown: Boolean get() = playingHelper?.getCurrentVisibleHolder() != null

    override fun setVisibility(visibility: Int) {
        // The visibility argument is used as an adapter position.
        recyclerView.scrollToPosition(visibility)
    }

    override fun getStartPosition(): VideoPosition? {
        // Only reports when the visible holder is item 0 and holds data. The data must be a
        // VideoContent or the cast throws.
        return playingHelper?.getCurrentVisibleHolder()?.takeIf { it.position == 0 && it.hasData() }
                ?.let { VideoPosition((it.data as VideoContent), it.progress) }
    }

    override fun getEndPosition(): VideoPosition? {
        // Same as getStartPosition, but gated on shouldPlay instead of position.
        return playingHelper?.getCurrentVisibleHolder()?.takeIf { it.shouldPlay && it.hasData() }
                ?.let { VideoPosition((it.data as VideoContent), it.progress) }
    }

    override fun setEnabled(enable: Boolean) {
        paused = true
        playingHelper?.startPlayback(enable)
    }

    override fun animateIn() {
        playingHelper?.playCurrent()
    }

    override fun animateOut() {
        // Extra loading is requested only when the list parameters describe a single item.
        if (model.listParam.isSingle()) {
            recyclerView.loadMore()
        }
    }

    override fun reset() {
        playingHelper?.stopPlayback()
        paused = false
    }

    override fun setMediableOffset(mediable: VideoContent, offset: Float) {
        manager.enterFullscreen(mediable, offset)
    }

    override fun setMediableRatio(mediable: VideoContent, ratio: Float) {
        // Always landscape-left with the flag set to true. Only the content and ratio vary.
        val param = VideoPlayParam(mediable, ratio, VideoListParam.ScreenMode.LANDSCAPE_LEFT, true)
        manager.bindPlayParam(param)
    }

    /**
     * Forwards to the auto-player, so these members throw a NullPointerException before release().
     * The priority comes from the model's nextDelay.
     */
    override fun getProgressBar(): VideoStatusCallback = object : VideoStatusCallback {
        override fun handleState(state: Int) = playingHelper!!.handleState(state)
        override fun onStateChanged(state: Int) = playingHelper!!.onStateChanged(state)
        override val debugName: String get() = playingHelper!!.debugName
        override val isPlaying: Boolean get() = playingHelper!!.isPlaying
        override val priority: Int get() = model.nextDelay
    }

    /**
     * True whenever the list can still scroll upward, that is, whenever it is not at the top.
     */
    override val isAnimating: Boolean get() = recyclerView.canScrollVertically(-1)
}
