/*
 * Shows one media card: a scaled background, a circular cover picture, message text, a publisher
 * avatar, a play icon and an arc progress ring. The adapter calls setMediaCard and then either
 * bind for a full redraw or applyPlayState for a PlaybackPayload update. Playing state is shown by
 * an endlessly spinning cover, whose elapsed time is saved on pause and restored on the next
 * Playing. Tapping the cover toggles the icon and posts a MediaContextHolder on the EventBus. bind
 * asks MediaManager whether the card is current to choose the starting icon and spin.
 */
package com.weltatix.jike.business.media.card

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.bumptech.glide.Priority
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.main.ui.topicdetail.RoundedCornerTransformation
import com.weltatix.jike.business.media.MediaManager
import com.weltatix.jike.business.media.domain.MediaCard
import com.weltatix.jike.business.media.domain.MediaContext
import com.weltatix.jike.business.media.card.index.CardIndexUtil
import com.weltatix.jike.business.media.session.MediaContextHolder
import com.weltatix.jike.business.media.session.MediaSession.PlayState
import com.weltatix.jike.business.media.ui.ArcProgressDrawable
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.glide.ReadyCallback
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.widget.anim.MenuIconDrawable
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import com.weltatix.jike.widget.transform.ScaleTransformation
import com.weltatix.jike.widget.transform.SimpleCircleTransform
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R

/**
 * 音乐卡片
 */
class MediaCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    @BindView(R.id.ivPicBackground)
    lateinit var ivPicBackground: ImageView
    @BindView(R.id.ivPic)
    lateinit var ivPic: ImageView
    @BindView(R.id.ivPublisherAvatar)
    lateinit var ivPublisherAvatar: ImageView
    @BindView(R.id.tvMsgContent)
    lateinit var tvMsgContent: TextView
    @BindView(R.id.tvMsgTopic)
    lateinit var tvMsgTopic: TextView
    @BindView(R.id.tvMusicInfo)
    lateinit var tvMusicInfo: TextView
    @BindView(R.id.layBottomContainer)
    lateinit var layBottomContainer: LinearLayout
    @BindView(R.id.circleProgressView)
    lateinit var circleProgressView: ImageView
    @BindView(R.id.ivPicPlay)
    lateinit var ivPicPlay: ImageView
    /**
     * Spins ivPic; it is created in setupAnimator during init.
     */
    private lateinit var animator: ObjectAnimator
    /**
     * Milliseconds into the spin, saved on pause and consumed on the next Playing.
     */
    private var playTime = 0L
    /**
     * Set by setMediaCard and read by the click handler; while it is null, taps do nothing.
     */
    private var mediaCard: MediaCard? = null
    private val playIconDrawable = MenuIconDrawable()
    private val mediaPlayer = MediaManager.getInstance()
    private val progressDrawable: ArcProgressDrawable

    init {
        // Binding views must come first, because setupAnimator, applySize and the lines below all
        // use the bound views.
        ButterKnife.bind(this, itemView)
        setupAnimator()
        applySize()
        ViewDecorator.newCornerFill(R.color.black_ar50).setCornerFlags(12).bind(layBottomContainer)

        ivPicPlay.setImageDrawable(playIconDrawable)

        val context = itemView.context
        // The ring's stroke width is 2 dp converted to pixels for this context.
        progressDrawable = ArcProgressDrawable(context, itemView.context.dip(2).toFloat())
        circleProgressView.setImageDrawable(progressDrawable)
        RxView.clicks(ivPic)
                .subscribe {
                    // The icon flips right away; the event is posted only when the card has both
                    // audio and mediaParam.
                    mediaCard?.apply {
                        playIconDrawable.toggle()
                        val mediaContext = audio
                        val param = mediaParam
                        if (mediaContext != null && param != null) {
                            EventBusHelper.post(MediaContextHolder(MediaContext(mediaContext, param)))
                        }
                    }
                }
    }

    fun setMediaCard(item: MediaCard) {
        mediaCard = item
    }

    /**
     * Re-runs applySize and requests a layout pass so the recomputed size takes effect.
     */
    fun refreshLayout() {
        applySize()
        itemView.requestLayout()
    }

    // Card takes 4/5 of the screen width with a 3:4 aspect ratio
    private fun applySize() {
        // Integer arithmetic: a 1080 px wide screen gives w = 864 and a height of 864 * 4 / 3 =
        // 1152.
        val w = DisplayUtil.screenWidth * 4 / 5
        itemView.layoutParams.width = w
        itemView.layoutParams.height = w * 4 / 3
    }

    private fun setupAnimator() {
        // One turn is 359 degrees from the current rotation over 6000 ms, linear and repeating
        // forever, about 60 degrees per second.
        animator = ObjectAnimator.ofFloat(
                ivPic, "rotation",
                ivPic.rotation, ivPic.rotation + 359
        )
        animator.duration = 6000
        animator.interpolator = LinearInterpolator()
        animator.repeatCount = ValueAnimator.INFINITE
    }

    @SuppressLint("CheckResult")
    fun bind(item: MediaCard, position: Int) {
        // Holders are reused, so the spin, saved time, progress and icon left by a previous card
        // are cleared first.
        resetState()
        item.audio?.run {
            RgGlideRequests.with(itemView)
                    .asBitmap()
                    .load(picUrl())
                    .priority(Priority.IMMEDIATE)
                    .transforms(
                            ScaleTransformation(0.1F),
                            RoundedCornerTransformation(8),
                            RoundedCornerTransform(itemView.context)
                    )
                    .listenReady(object : ReadyCallback {
                        override fun onReady() {
                            // Only the card at position 0 posts CardIndexUtil, once its background
                            // image is ready.
                            if (position == 0) {
                                EventBusHelper.post(CardIndexUtil())
                            }
                        }
                    })
                    .intoImageView(ivPicBackground)

            RgGlideRequests.with(itemView).asBitmap().load(picUrl())
                    .transform(SimpleCircleTransform(itemView.context))
                    .intoImageView(ivPic)

            tvMusicInfo.text = info
        }
        tvMsgContent.text = item.content
        tvMsgTopic.text = item.publisherInfo
        // The avatar is made visible and loaded only for a non-empty publisherPic.
        if (!TextUtils.isEmpty(item.publisherPic)) {
            ivPublisherAvatar.visibility = View.VISIBLE
            RgGlideRequests.with(itemView).load(item.publisherPic)
                    .transform(SimpleCircleTransform(itemView.context))
                    .placeholder(R.color.image_placeholder)
                    .intoImageView(ivPublisherAvatar)
        }

        // A card without a mediaParam counts as not current; only a current card starts spinning
        // immediately.
        val isCurrent = item.mediaParam?.let { mediaPlayer.isCurrent(it) } ?: false
        playIconDrawable.setFlipped(isCurrent, false)
        if (isCurrent) {
            animator.start()
        }
    }

    private fun resetState() {
        animator.cancel()
        playTime = 0L
        setProgress(0F)
        ivPic.rotation = 0F
        playIconDrawable.setFlipped(
                false,
                false
        )
    }

    /**
     * Applies the state first, then the progress; a null field is skipped.
     */
    fun applyPlayState(anim: MediaCardAdapter.PlaybackPayload) {
        anim.state?.run { applyPlayState(this) }
        anim.progress?.run { setProgress(this) }
    }

    private fun applyPlayState(state: PlayState) {
        when (state) {
            PlayState.Playing -> {
                // Seeking to the saved time before start continues the spin; for example, 3000 ms
                // saved resumes about 180 of 359 degrees in. This is skipped if the animator is
                // already running, so a spin started in bind keeps its angle.
                if (animator.isRunning.not()) {
                    animator.currentPlayTime = playTime
                    animator.start()
                    playTime = 0
                }
                playIconDrawable.setFlipped(
                        true,
                        true
                )
            }
            PlayState.Paused -> {
                // Keeps how far the spin had got, so the next Playing continues from the same
                // angle rather than jumping back to zero.
                playTime = animator.currentPlayTime
                animator.cancel()
                // Playing and Paused pass true as the second argument to setFlipped, while bind
                // and resetState pass false.
                playIconDrawable.setFlipped(
                        false,
                        true
                )
            }
            else -> {
                // Any other state clears the card the same way bind does before loading.
                resetState()
            }
        }
    }

    private fun setProgress(progress: Float) {
        // Progress values from onProgress payloads go straight to the ring; resetState sets it to
        // 0.
        progressDrawable.progress = progress
    }
}
