/*
 * Feed card holder that shows one video Message with a cover image, a VideoPlayLayout and a
 * VideoListController. bindViews creates the VideoItemPresenter and routes controller clicks to
 * the VideoOverlay, while onBind loads the cover and hands the message to the controller. The
 * cover fades out once the play layout reports a valid state and is shown again when it turns
 * invalid.
 */
package com.weltatix.jike.business.video.ui

import android.animation.Animator
import android.view.View
import android.widget.ImageView
import butterknife.BindView
import com.weltatix.jike.business.feed.ui.card.FeedCardViewHolder
import com.weltatix.jike.business.video.ui.widget.VideoListController
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.helper.mapNonNull
import com.weltatix.jike.video.VideoUtils
import com.weltatix.jike.video.player.VideoStatusManager
import com.weltatix.jike.video.ui.VideoView
import com.weltatix.jike.video.ui.list.contract.VideoOverlay
import com.weltatix.jike.video.ui.widget.VideoPlayLayout
import com.weltatix.jike.view.widget.ViewAnimUtils
import com.weltatix.jike.widget.animation.AnimatorUtils
import io.belvinor.android.sdk.core.view.setOnClickAction
import io.belvinor.jellow.R

open class VideoListViewHolder(itemView: View, host: ItemList<*>, private val videoList: VideoOverlay) : FeedCardViewHolder<Message>(itemView, host) {

    @BindView(R.id.iv_bg)
    lateinit var ivBg: ImageView
    @BindView(R.id.lay_video_play)
    lateinit var layVideoPlay: VideoPlayLayout

    @BindView(R.id.lay_controller)
    lateinit var layController: VideoListController

    /**
     * Null until bindViews runs; videoPlayer, progress and setPlaying dereference it with !!, so
     * using them earlier throws.
     */
    private var player: VideoItemPresenter? = null
    val videoPlayer get() = player!! as VideoView

    /**
     * Holds the presenter's aspect ratio, which is passed to the overlay as the second argument of
     * setMediableOffset and setMediableRatio.
     */
    val progress get() = player!!.getAspectRatio()

    private var playAnimator: Animator? = null

    /**
     * True only when a message is bound and VideoStatusManager reports that message as playing.
     */
    val shouldPlay
        get() = hasData()
                && VideoStatusManager.instance.isPlaying(data)

    override fun bindViews() {
        super.bindViews()

        player = VideoItemPresenter(videoList, layVideoPlay, layController)
        layController.bindFeedCard(this)
        // The back button is routed to the hosting activity's onBackPressed.
        layController.backClicks().subscribe { ContextUtils.getActivity(layController.context).onBackPressed() }
        layController.openSmallClicks().mapNonNull { data }
                .subscribe { videoList.setMediableOffset(it, progress) }
        layController.orientationClicks().subscribe { videoList.setMediableRatio(data, progress) }

        layController.playBlock = {
            videoList.animateIn()
        }

        // Any running fade is cancelled first so the previous animation does not act on the cover
        // after the new state is applied.
        layVideoPlay.onValidChangeListener = { valid ->
            playAnimator?.let { AnimatorUtils.cancelAnimator(it, false) }
            if (valid) {
                playAnimator = ViewAnimUtils.fadeOut(ivBg)
            } else {
                ivBg.visibility = View.VISIBLE
            }
        }
    }

    override fun onBind(oldItem: Message?, item: Message, position: Int) {
        super.onBind(oldItem, item, position)
        // The cover is loaded without animation and center-cropped, with black as placeholder
        // while it loads.
        RgGlideRequests.with(ivBg)
                .load(item.video.picUrl())
                .dontAnimateTyped()
                .centerCrop()
                .placeholder(R.color.black)
                .intoImageView(ivBg)
        // The click lambda yields false when this item is playing and fullscreen is supported,
        // true otherwise.
        ivBg.setOnClickAction { !(VideoStatusManager.instance.isPlaying(item) && VideoUtils.isFullscreenSupported()) }
        layController.setMessage(item)
    }

    fun setPlaying(playing: Boolean) {
        player!!.reset(playing)
    }

    fun showPlaying() {
        layController.setInfoVisible(true)
        layController.showIfPlaying()
    }

    /**
     * Only the controller's pending action is cleared; the presenter is not called here.
     */
    fun pause() {
        layController.clearAction()
    }
}
