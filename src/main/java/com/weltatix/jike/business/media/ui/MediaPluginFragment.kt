/*
 * Runs a floating audio player panel: it shows the current track, a circular progress ring with
 * drag-to-seek, play and skip buttons, a playlist, and a radio mode where the previous button
 * becomes a collect toggle. Player callbacks from playerListener and EventBus events all end in
 * bindMedia. bindMedia fills the views and slides the panel in once per showing. dismissPlugin
 * slides the panel out and clears the shared state fields layoutShown, playbackTime and
 * currentMessage. onViewCreated registers the bus, the stop broadcast receiver and the player
 * listener, and onDestroyView removes each of them.
 */
package com.weltatix.jike.business.media.ui

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.buildSpannedString
import androidx.core.text.inSpans
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import org.greenrobot.eventbus.Subscribe
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.media.MediaListenerAdapter
import com.weltatix.jike.business.media.MediaManager
import com.weltatix.jike.business.media.MediaStatistics
import com.weltatix.jike.business.media.domain.MediaContext
import com.weltatix.jike.business.media.domain.MediaParam
import com.weltatix.jike.business.media.domain.MediaPlaybackProgress
import com.weltatix.jike.business.media.session.MediaContextHolder
import com.weltatix.jike.business.media.session.MediaSession
import com.weltatix.jike.business.media.session.MediaSnapshot
import com.weltatix.jike.business.media.session.MessageHolder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.click.view.DaImageView
import com.weltatix.jike.core.json.DateTime
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.DrawableUtils
import com.weltatix.jike.core.util.GlobalBroadcastUtil
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.event.MessageEvent
import com.weltatix.jike.glide.request.ImageViewTarget
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.ImageUrlBuilder
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.helper.showDoubleCheck
import com.weltatix.jike.model.api.MessageApi
import com.weltatix.jike.ui.fragment.BaseFragment
import com.weltatix.jike.view.widget.ViewAnimUtils
import com.weltatix.jike.widget.anim.MenuIconDrawable
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.TouchFeedback
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.sp
import io.belvinor.android.sdk.collection.replace
import io.belvinor.jellow.R

class MediaPluginFragment : BaseFragment() {

    /**
     * Tag under which play-state changes and completion are logged.
     */
    private val logTag = "MediaPlugin"
    /**
     * Source of playerListener callbacks and target of play, pause, seek and stop; initView and
     * onEvent(MediaSnapshot) also call MediaManager.getInstance() directly.
     */
    private val audioPlayer = MediaManager.getInstance()
    /**
     * Its flipped state stands for "playing": showPlayState sets it from the play flag, and the
     * click handler and onProgressChange read isFlipped to tell whether audio is running.
     */
    private val playButtonDrawable = MenuIconDrawable()
    /**
     * Holds the playlist and current index; its empty and item-click callbacks are wired in
     * initPlaylist.
     */
    private val playlistAdapter = MediaPlugAdapter()
    /**
     * True from the first slide-in in bindMedia until the slide-out in dismissPlugin ends; it
     * guards the view-event tracking, the stop receiver and the mode-switch dismissal.
     */
    private var layoutShown = false

    /**
     * Ring drawn inside ivMediaProgress, created in initProgressView; listener callbacks write to
     * it, so it must exist before any progress arrives.
     */
    private lateinit var circleProgress: ArcProgressDrawable
    /**
     * Last progress reported by the player; null after a media change, a stop or a dismissal,
     * which keeps drag-seeking disabled until fresh progress comes in.
     */
    private var playbackTime: MediaPlaybackProgress? = null
    /**
     * Message behind the radio collect button, fetched in bindPreviousButton; bindMedia compares
     * its id with the new param id to decide whether to rebuild the controls.
     */
    private var currentMessage: Message? = null
    /**
     * Animated topic icon, if the loaded drawable is animatable; showPlayState starts or stops it
     * with playback.
     */
    private var coverAnimation: Animatable? = null
    /**
     * Expands and collapses the media container; the playlist and mode-switch code read and reset
     * its state.
     */
    lateinit var animHelper: MediaPluginAnimHelper

    @BindView(R.id.mask)
    lateinit var maskView: View
    @BindView(R.id.btn_close)
    lateinit var close: View
    @BindView(R.id.view_audio_background)
    lateinit var viewAudioBackground: View
    @BindView(R.id.background)
    lateinit var background: View
    @BindView(R.id.media_progress)
    lateinit var mediaProgress: MediaBackgroundProgressView
    @BindView(R.id.iv_media_progress)
    lateinit var ivMediaProgress: ImageView
    @BindView(R.id.iv_media_play)
    lateinit var ivMediaPlay: DaImageView
    @BindView(R.id.iv_media_next)
    lateinit var ivMediaNext: View
    @BindView(R.id.iv_media_previous)
    lateinit var ivMediaPrevious: DaImageView
    @BindView(R.id.tv_media_title)
    lateinit var tvMediaTitle: TextView
    @BindView(R.id.tv_media_artist)
    lateinit var tvMediaArtist: TextView
    @BindView(R.id.recycler_view)
    lateinit var playlistView: RecyclerView
    @BindView(R.id.iv_media_cover)
    lateinit var ivMediaCover: ImageView
    @BindView(R.id.lay_media_container)
    lateinit var layMediaContainer: ConstraintLayout
    @BindView(R.id.tv_audio_title_author)
    lateinit var tvAudioTitleAuthor: TextView
    @BindView(R.id.tv_topic)
    lateinit var tvTopic: TextView
    @BindView(R.id.tv_time)
    lateinit var tvTime: TextView
    @BindView(R.id.group_action)
    lateinit var groupAction: View
    @BindView(R.id.iv_topic)
    lateinit var ivTopic: ImageView
    @BindView(R.id.iv_close)
    lateinit var ivClose: DaImageView
    @BindView(R.id.iv_delete)
    lateinit var ivDelete: View

    /**
     * animHelper is created first because later calls may query it, and initProgressView runs
     * before the final bind because showPlayState writes to circleProgress. If a media context is
     * already active, the panel is bound and slid in at once.
     */
    @SuppressLint("SetTextI18n")
    override fun initView(view: View) {
        animHelper = MediaPluginAnimHelper(layMediaContainer)
        initPlaylist()
        initControls()
        initPlaybackButtons()
        initProgressView()
        MediaManager.getInstance().getMediaContext()?.let {
            bindMedia(it, audioPlayer.isPlaying(it.param))
        }
    }

    /**
     * Chooses the topic icon by mode, a PNG in radio mode and a GIF otherwise. When the loaded
     * drawable is animatable it is started and kept so playback state can pause it. bindMedia
     * calls this again when the message changes.
     */
    private fun initControls() {
        val url = if (MediaStatistics.isRadio()) {
            ImageUrlBuilder.buildImageUrl("ic_mediaplayer_musicplayer_led", "png")
        } else {
            ImageUrlBuilder.buildImageUrl("ic_mediaplayer_musicplayer_breathe", "gif")
        }
        RgGlideRequests.with(this).load(url).into(object : ImageViewTarget<Drawable>(ivTopic) {
            override fun onResourceReady(drawable: Drawable) {
                (drawable as? Animatable)?.let {
                    it.start()
                    coverAnimation = it
                }
                ivTopic.setImageDrawable(drawable)
            }
        })

        // The close icon follows the mode: a power-off icon in radio mode, a plain close icon
        // otherwise.
        ivClose.addNightAction {
            if (MediaStatistics.isRadio()) {
                ivClose.setImageDrawable(DrawableUtils.getTintedDrawable(rgActivity,
                        R.drawable.ic_mediaplayer_musicplayer_radio_power_off,
                        rgActivity.color(R.color.jike_text_dark_gray)))
            } else {
                ivClose.setImageDrawable(DrawableUtils.getTintedDrawable(rgActivity, R.drawable.ic_close,
                        rgActivity.color(R.color.jike_text_medium_gray)))
            }
        }
        // Stats are reset before dismissing. The playlist is wiped only outside radio mode with a
        // single track; a three-track normal list or any radio list is kept.
        close.clicks().bindLifecycle(fragment()).subscribe {
            ServiceHub.getStatService().trackClickEvent("audioplayer",
                    MediaStatistics.buildStatsParams("hide"))
            MediaStatistics.reset()
            dismissPlugin(!MediaStatistics.isRadio() && playlistAdapter.isSingleTrack())
        }
        // Tapping the topic icon acts like tapping the topic text, whose click target bindMedia or
        // the snapshot handler sets.
        ivTopic.clicks().bindLifecycle(fragment()).subscribe {
            tvTopic.performClick()
        }
        // Clearing needs a confirmation dialog; on confirm the panel is dismissed with the
        // playlist reset and the player stopped (the default).
        ivDelete.clicks().bindLifecycle(fragment()).subscribe {
            showDoubleCheck(rgActivity, "确定要清空播放列表吗？", "确认清空", "取消", {
                ServiceHub.getStatService().trackClickEvent("audioplayer",
                        MediaStatistics.buildStatsParams("clear"))
                dismissPlugin(true)
            })
        }
        TouchFeedback.attachTouchFeedback(ivDelete, ScaleTouchFeedback())
        ViewDecorator.newCornerFill(R.color.jike_background_gray)
                .setRadius(8f)
                .applyTo(viewAudioBackground)
    }

    /**
     * The order of the when branches matters: an empty list and a single track both close the
     * panel and wipe the list. An expanded panel only shows the paused state and resets the
     * adapter without clearing it. Any other case slides out and keeps the playlist.
     */
    private fun initPlaylist() {
        playlistAdapter.onEmptyListener = {
            when {
            // clear list
                playlistAdapter.playlist.isEmpty() -> {
                    dismissPlugin(true)
                }
            // play single
                playlistAdapter.isSingleTrack() -> {
                    dismissPlugin(true)
                }
                animHelper.isExpanded() -> {
                    showPlayState(false)
                    playlistAdapter.reset(false)
                }
                else -> {
                    dismissPlugin()
                }
            }
        }
        // Clicking the track that is already current restarts it at 0. Any other track is bound as
        // playing, and the posted holder makes onEvent(MediaContextHolder) start the player.
        playlistAdapter.onItemClickListener = {
            if (it == audioPlayer.getMediaContext()) {
                // restart
                audioPlayer.seekTo(0f)
            } else {
                bindMedia(it, true)
                EventBusHelper.post(MediaContextHolder(it))
            }
        }
        playlistView.adapter = playlistAdapter
        // Hidden until bindMedia slides it in.
        layMediaContainer.visibility = View.GONE
    }

    /**
     * The ring is 2 dp wide, starts at -90 degrees (twelve o'clock) and sweeps a full circle.
     */
    private fun initProgressView() {
        val ringWidth = activity!!.dip(2)
        circleProgress = ArcProgressDrawable(rgActivity, ringWidth.toFloat())
        circleProgress.apply {
            startAngle = -90f
            sweepAngle = 360f
            backgroundColorRes = R.color.jike_background_gray
            progressColorRes = R.color.yellow
        }
        ivMediaProgress.setImageDrawable(circleProgress)
        mediaProgress.touchEvent = (object : MediaBackgroundProgressView.TouchCallback {
            private var seeking = false
            override fun onTouchStart() {
                // Dragging is enabled only once a progress update has arrived, so no seek can be
                // made without a known duration.
                mediaProgress.setEnabled(playbackTime != null)
            }

            override fun onClick() {
                animHelper.toggle()
            }

            // A running track is paused while dragging. The preview time is duration times
            // fraction: a duration of 200000 ms at 0.25 shows "00:50/03:20", and the action group
            // is swapped for the time label.
            override fun onProgressChange(progress: Float) {
                if (playButtonDrawable.isFlipped) audioPlayer.pause(false)

                playbackTime?.let {
                    seeking = true
                    val time = it.duration
                    tvTime.text = "${formatTime((time * progress).toLong())}/${formatTime(time)}"
                    groupAction.visibility = View.INVISIBLE
                    tvTime.visibility = View.VISIBLE
                }
            }

            // Acts only if a preview was shown during this drag. It restores the buttons, moves
            // the ring and seeks to the drag position as a fraction of the track.
            override fun onDragEnd() {
                if (seeking) {
                    groupAction.visibility = View.VISIBLE
                    tvTime.visibility = View.GONE
                    circleProgress.setProgress(mediaProgress.progress)
                    audioPlayer.seekTo(mediaProgress.progress)
                    seeking = false
                    ServiceHub.getStatService().trackClickEvent("audioplayer",
                            MediaStatistics.buildStatsParams("seek"))
                }
            }

            // Input is milliseconds; negative values show 00:00. Minutes are not wrapped into
            // hours, so 3725000 ms gives "62:05".
            private fun formatTime(time: Long): String {
                if (time < 0L) return "00:00"

                val sec = time / 1000
                val minute = sec / 60
                val second = sec % 60
                return String.format("%02d:%02d", minute, second)
            }
        })
    }

    /**
     * param is null when called from initView and is the track's param when called from bindMedia;
     * it decides the previous button's role in bindPreviousButton.
     */
    private fun initPlaybackButtons(param: MediaParam? = null) {
        ivMediaPlay.setImageDrawable(playButtonDrawable)
        ivMediaPlay.addNightAction {
            playButtonDrawable.setIconColor(rgActivity.color(R.color.jike_text_dark_gray))
        }
        // Icon geometry values are given in dp and converted to pixels for this activity.
        playButtonDrawable.setGeometry(activity!!.dip(3).toFloat(),
                activity!!.dip(13).toFloat(),
                activity!!.dip(4).toFloat())

        // set listeners
        ivMediaPlay.clicks().bindLifecycle(fragment()).subscribe {
            // Toggling comes first, so the stat reports the state after the click: flipped sends
            // "play", unflipped sends "pause".
            playButtonDrawable.toggle()
            audioPlayer.peek()
            ServiceHub.getStatService().trackClickEvent("audioplayer",
                    MediaStatistics.buildStatsParams(if (playButtonDrawable.isFlipped) "play"
                    else "pause"))
        }
        ivMediaPrevious.addNightAction {
            bindPreviousButton(param)
        }
        // With a single track, next restarts it; otherwise the adapter skips forward.
        ivMediaNext.clicks().bindLifecycle(fragment()).subscribe {
            if (playlistAdapter.isSingleTrack()) audioPlayer.seekTo(0f)
            else playlistAdapter.skipTrack(true)
            ServiceHub.getStatService().trackClickEvent("audioplayer",
                    MediaStatistics.buildStatsParams("next_song"))
        }
        TouchFeedback.attachTouchFeedback(ivMediaPrevious, ScaleTouchFeedback())
        TouchFeedback.attachTouchFeedback(ivMediaNext, ScaleTouchFeedback())
    }

    /**
     * Both tinted icons are built on each call: yellow selected for a collected message, gray
     * unselected otherwise. Nothing changes when no message is loaded.
     */
    private fun updateCollectIcon() {
        val collectedIcons = DrawableUtils.getTintedDrawable(rgActivity,
                R.drawable.ic_messages_collect_selected,
                rgActivity.color(R.color.yellow_ff)) to
                DrawableUtils.getTintedDrawable(rgActivity,
                        R.drawable.ic_messages_collect_unselected,
                        rgActivity.color(R.color.jike_text_dark_gray))
        currentMessage?.let {
            ivMediaPrevious.setImageDrawable(if (it.collected) collectedIcons.first else collectedIcons.second)
        }
    }

    /**
     * In radio mode with a param, the previous button becomes a collect toggle for the message
     * fetched by the param's id and type. Otherwise it skips backward, or restarts a single track.
     */
    private fun bindPreviousButton(param: MediaParam?) {
        if (MediaStatistics.isRadio() && param != null) {
            // Sends the inverse of the message's collected flag. On success it updates
            // currentMessage, using the server's collect time or now, and posts a MessageEvent
            // with this fragment as sender so its own onEvent ignores it.
            fun toggleCollect(m: Message) {
                val checked = !m.collected
                MessageApi.collectMessage(m.id, m.type, m.sourcePageName(), checked)
                        .bindLifecycle(fragment())
                        .subscribe {
                            currentMessage?.collected = checked
                            currentMessage?.collectedTime = it.collectedTime ?: DateTime.now()
                            Toaster.showText(if (checked) "已加入收藏" else "已取消收藏")
                            updateCollectIcon()
                            ServiceHub.getStatService().trackClickWithMap(m, "collect_content",
                                    mapOf(
                                            "action_type" to if (checked) "on" else "off",
                                            "in_audio" to true))
                            EventBusHelper.post(MessageEvent(currentMessage!!, this))
                        }
            }

            // The collect click is subscribed only after the message arrives, and the button fades
            // in then; until then there is nothing to toggle.
            MessageApi.getMessageByTarget(param.id, param.type)
                    .bindLifecycle(fragment())
                    .subscribe {
                        currentMessage = it
                        updateCollectIcon()
                        ViewAnimUtils.fadeIn(ivMediaPrevious)
                        ivMediaPrevious.clicks().bindLifecycle(fragment()).subscribe {
                            currentMessage?.let { m -> toggleCollect(m) }
                        }
                    }
        } else {
            ivMediaPrevious.setImageDrawable(DrawableUtils.getTintedDrawable(rgActivity,
                    R.drawable.ic_mediaplayer_musicplayer_skip_previous,
                    rgActivity.color(R.color.jike_text_dark_gray)))
            ivMediaPrevious.clicks().bindLifecycle(fragment()).subscribe {
                ServiceHub.getStatService().trackClickEvent("audioplayer",
                        MediaStatistics.buildStatsParams("last_song"))
                if (playlistAdapter.isSingleTrack()) {
                    audioPlayer.seekTo(0f)
                } else {
                    playlistAdapter.skipTrack(false)
                }
            }
        }
    }

    /**
     * Each registration here is undone in onDestroyView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBusHelper.register(this)
        GlobalBroadcastUtil.registerReceiver(rgActivity,
                stopReceiver,
                IntentFilter("com.weltatix.jike.action.MEDIA_STOP"))
        audioPlayer.addListener(playerListener)
    }

    override fun getLayoutRes(): Int = R.layout.fragment_media_plugin

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusHelper.unregister(this)
        GlobalBroadcastUtil.unregisterReceiver(rgActivity, stopReceiver)
        audioPlayer.removeListener(playerListener)
    }

    /**
     * A global MEDIA_STOP broadcast closes the panel only while it is shown. The default arguments
     * stop the player and reset stats but keep the playlist.
     */
    private val stopReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (layoutShown) dismissPlugin()
        }
    }

    private val playerListener = object : MediaListenerAdapter() {
        // Every play-state change rebinds the whole panel with the new state.
        override fun onPlayStateChanged(media: MediaContext, playing: Boolean) {
            bindMedia(media, playing)
            Logger.tag(logTag)
                    .info("onPlay: ${media.audio.title} $playing")
        }

        override fun onMediaChanged(media: MediaContext) {
            // A new track invalidates the old duration, so seeking stays off until its first
            // progress.
            playbackTime = null
        }

        // progress is a fraction of the track, the same scale used by seekTo and by the drag
        // preview.
        override fun onProgress(media: MediaContext, time: MediaPlaybackProgress) {
            // sync progress
            playbackTime = time
            circleProgress.setProgress(time.progress)
            mediaProgress.progress = time.progress
        }

        // At the end of a track the ring is reset and the adapter advances to the next item.
        override fun onStop() {
            // reset progress
            playbackTime = null
            circleProgress.setProgress(0f)
            playlistAdapter.skipTrack(true, true)
            Logger.tag(logTag).info("onComplete")
        }
    }

    /**
     * This is the single place where a media context is rendered. Controls are rebuilt when the
     * current message id differs from the new param id, since the previous button's role depends
     * on the param.
     */
    private fun bindMedia(media: MediaContext, play: Boolean) {
        val audio = media.audio
        tvMediaTitle.text = audio.title
        tvMediaArtist.text = audio.author
        if (currentMessage?.id() != media.param.id()) {
            initControls()
            initPlaybackButtons(media.param)
        }
        playlistAdapter.setPlaying(media, play)
        showPlayState(play)

        // In radio mode the cover is a fixed speaker image with no shadow. The label shows the
        // next item's title followed by " - author" in smaller gray text. An index past the end
        // falls back to the last item: in a 3-item list at index 2, nextIndex 3 shows the item at
        // index 2. An empty title leaves the label unchanged.
        if (MediaStatistics.isRadio()) {
            RgGlideRequests.with(this)
                    .load(R.drawable.ic_mediaplayer_musicplayer_radio_speaker)
                    .into(ivMediaCover)
            ivMediaCover.outlineProvider = null
            ivMediaCover.elevation = 0f
            playlistAdapter.playlist.takeUnless(List<MediaContext>::isNullOrEmpty)
                    ?.let { list ->
                        val nextIndex = playlistAdapter.getCurrentIndex() + 1
                        val nextContext = if (nextIndex in 0..list.lastIndex) {
                            list[nextIndex]
                        } else {
                            playlistAdapter.playlist.lastOrNull()
                        }
                        nextContext?.audio?.run {
                            if (title.isNotEmpty()) {
                                tvAudioTitleAuthor.text = buildSpannedString {
                                    append(title)
                                    inSpans(ForegroundColorSpan(rgActivity.color(R.color.jike_text_light_gray)),
                                            AbsoluteSizeSpan(activity!!.sp(10))) {
                                        append(" - $author")
                                    }
                                }
                            }
                        }
                    }
        } else {
            // In normal mode the cover is the rounded thumbnail with a shadow. The topic text
            // opens the topic page; without a topic it shows a fixed "now playing" label.
            RgGlideRequests.with(this)
                    .load(audio.thumbnailPicUrl())
                    .transform(RoundedCornerTransform(rgActivity))
                    .into(ivMediaCover)
            ViewDecorator.newShadow().applyTo(ivMediaCover)

            media.param.topic?.let { topic ->
                tvTopic.text = topic.content
                tvTopic.clicks().bindLifecycle(fragment()).subscribe {
                    val url = "jike://page.jk/topic/${topic.id}"
                    ServiceHub.getStatService().trackClickEvent("audioplayer",
                            MediaStatistics.buildStatsParams("topic_detail").apply {
                                put("url", url)
                            })
                    Navigator.openUrlAsync(rgActivity, url)
                }
            } ?: run {
                tvTopic.text = "正在播放"
            }

            // Scrolls only for index above 0, so the first item needs no scroll.
            playlistAdapter.getCurrentIndex()
                    .takeIf { it > 0 }
                    ?.let { playlistView.scrollToPosition(it) }
        }
        // Tapping the cover opens the post of this media by its id.
        ivMediaCover.clicks().bindLifecycle(fragment()).subscribe {
            Navigator.openUrlAsync(rgActivity, "jike://page.jk/originalPost/${media.id}")
        }
        // The panel slides in and the view event is tracked only on the first bind after a
        // dismissal.
        if (!layoutShown) {
            layoutShown = true
            ViewAnimUtils.slideIn(layMediaContainer)
            ServiceHub.getStatService().trackViewEvent("audioplayer",
                    MediaStatistics.buildStatsParams())
        }
    }

    /**
     * The play icon flip is animated, the topic animation follows playback, and a paused or
     * stopped state empties the ring.
     */
    private fun showPlayState(play: Boolean) {
        playButtonDrawable.setFlipped(play, true)
        coverAnimation?.let { if (play) it.start() else it.stop() }
        if (!play) {
            circleProgress.setProgress(0f)
        }
    }

    /**
     * All cleanup runs in the slide-out end callback, so state stays in place until the animation
     * finishes. stopPlayer=false keeps audio running across a mode switch. onFinished runs last,
     * after layoutShown is cleared, so a bindMedia inside it slides the panel in again.
     */
    private fun dismissPlugin(resetPlaylist: Boolean = false,
            stopPlayer: Boolean = true,
            onFinished: (() -> Unit)? = null) {
        ViewAnimUtils.slideOut(layMediaContainer) {
            playlistAdapter.reset(resetPlaylist)
            if (stopPlayer) {
                audioPlayer.stop()
                MediaStatistics.reset()
            }
            playbackTime = null
            currentMessage = null
            layoutShown = false
            maskView.visibility = View.GONE
            circleProgress.setProgress(0f)
            animHelper.reset()
            onFinished?.invoke()
        }
    }

    @Subscribe
    fun onEvent(event: MessageEvent) {
        // Only messages changed elsewhere matter, and only in radio mode. updateSelf returning
        // true triggers an icon refresh.
        if (event.sender != this && MediaStatistics.isRadio()) {
            currentMessage?.let {
                if (it.updateSelf(event.message)) {
                    updateCollectIcon()
                }
            }
        }
    }

    @Subscribe
    fun onEvent(session: MediaSession) {
        // On a playback error, a lone track closes the panel. Otherwise the adapter advances
        // first, then the failed item is found by id and removed from the list and the adapter.
        if (session.state == MediaSession.PlayState.Error) {
            if (playlistAdapter.isSingleTrack()) {
                dismissPlugin(true)
            }
            playlistAdapter.skipTrack(true, false)

            playlistAdapter.playlist
                    .indexOfFirst { it.id == session.mediable.id() }
                    .takeIf { it >= 0 }
                    ?.also {
                        playlistAdapter.playlist.removeAt(it)
                        playlistAdapter.notifyItemRemoved(it)
                    }
        }
    }

    /**
     * The requested context is always played. It is inserted after the current item only in normal
     * mode with the panel collapsed.
     */
    @Subscribe
    fun onEvent(holder: MediaContextHolder) {
        playbackTime = null
        audioPlayer.play(holder.mediaContext)
        if (MediaStatistics.isRadio()) {
            return
        }
        if (animHelper.isExpanded()) {
            return
        }
        playlistAdapter.addNext(holder.mediaContext)
    }

    /**
     * Queues a message to play next. Radio mode refuses with a toast, an empty recent history is
     * ignored silently, a full list refuses with a toast, and a holder without a message is
     * ignored.
     */
    @Subscribe
    fun onEvent(holder: MessageHolder) {
        if (MediaStatistics.isRadio()) {
            Toaster.showText("电台模式下无法下一首播放")
            return
        }
        if (MediaStatistics.recentContexts.isEmpty()) {
            return
        }
        if (MediaStatistics.isFull()) {
            Toaster.showText("播放列表已满，无法添加更多歌曲")
            return
        }
        val message = holder.message ?: return
        val mediaContext = MediaContext(message.audio, MediaParam(message))
        playlistAdapter.addNext(mediaContext)
        Toaster.showText("成功添加到播放列表")
    }

    @Subscribe
    @SuppressLint("SetTextI18n")
    fun onEvent(snapshot: MediaSnapshot) {
        // A mode change is detected by comparing with the current flag before it is overwritten:
        // normal mode receiving an enabled snapshot gives true.
        val shouldClear = snapshot.isEnabled != MediaStatistics.isRadio()
        MediaStatistics.setRadio(snapshot.isEnabled)
        playlistAdapter.restorePlaylist()
        // Nothing more happens when the mode is unchanged and radio is off. The toast is shown
        // before op updates the click source, so it compares against the previous label.
        if (shouldClear || MediaStatistics.isRadio()) {
            showSwitchToast(snapshot, shouldClear)
            // Refreshes the mode views and hides the previous button when entering radio mode,
            // where bindPreviousButton fades it in later. It labels the topic with the radio owner
            // and replaces the pending queue. It then binds the first pending context if it is
            // already playing, or posts it to be played.
            val op: () -> Unit = {
                animHelper.updateModeViews()
                ivMediaPrevious.alpha =
                        if (MediaStatistics.isRadio() && shouldClear) 0f else 1f
                snapshot.mediaContexts.takeUnless(List<MediaContext>?::isNullOrEmpty)
                        ?.run {
                            snapshot.extras?.let { (label, link) ->
                                MediaStatistics.setClickSource(label)
                                tvTopic.text = "${label}的电台"
                                tvTopic.clicks().bindLifecycle(fragment()).subscribe {
                                    ServiceHub.getStatService().trackClickEvent("audioplayer",
                                            MediaStatistics.buildStatsParams("personal_page").apply {
                                                put("url", link)
                                            })
                                    Navigator.openUrlAsync(rgActivity, link)
                                }
                            }
                            MediaStatistics.pendingContexts.replace(this)
                            MediaStatistics.getPendingContexts().firstOrNull()?.let { context ->
                                if (MediaManager.getInstance().getMediaContext() == context) {
                                    bindMedia(context, true)
                                } else {
                                    EventBusHelper.post(MediaContextHolder(context))
                                }
                            }
                        }
            }
            // When switching modes while the panel is shown, it slides out without stopping audio
            // and op runs after the animation; otherwise op runs at once.
            if (shouldClear && layoutShown) {
                dismissPlugin(stopPlayer = false, onFinished = op)
            } else {
                op()
            }
        }
    }

    /**
     * Chooses the toast text. Entering radio says "switched to" when shown or "start playing"
     * otherwise. Leaving radio clears the pending queue and names the old source. With no mode
     * change, a different label means "switched to", and the same label shows nothing.
     */
    private fun showSwitchToast(snapshot: MediaSnapshot, shouldClear: Boolean) {
        val linkName = snapshot.extras?.first
        val isSwitching = linkName != MediaStatistics.getClickSource()
        val msg = when {
            shouldClear -> when {
                snapshot.isEnabled -> {
                    if (layoutShown) {
                        "已切换至${linkName}的电台"
                    } else {
                        "开始播放${linkName}的电台"
                    }
                }
                else -> {
                    // Clearing the pending queue is a side effect of choosing this message; it
                    // happens only when radio mode is being left.
                    MediaStatistics.getPendingContexts().clear()
                    "已退出${MediaStatistics.getClickSource()}的电台"
                }
            }
            isSwitching -> "已切换至${linkName}的电台"
            else -> null
        }
        if (msg != null) {
            Toaster.showText(msg)
        }
    }
}
