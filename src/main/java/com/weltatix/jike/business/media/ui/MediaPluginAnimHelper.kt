/*
 * Animates a media panel between a collapsed bar and an expanded card. One ValueAnimator runs from
 * 0 to 1 to expand and is reversed to collapse. Each frame, applyExpandProgress interpolates
 * guideline position, sizes, margins, scales, translations and alphas. ViewVisibilityControllers
 * in activeItems are told to show when a run starts and to hide when it ends. The views are bound
 * by ButterKnife in init, and toggle must only be called after that. Which extra controllers are
 * in activeItems depends on whether MediaStatistics.isRadio() holds: the audio set if it does, the
 * video set if not.
 */
package com.weltatix.jike.business.media.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding3.view.clicks
import com.weltatix.jike.business.media.MediaStatistics
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.view.widget.ViewAnimUtils
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.updateAllScale
import io.belvinor.android.sdk.core.view.updateMargin
import io.belvinor.android.sdk.core.view.updateSize
import io.belvinor.jellow.R
import io.reactivex.Observable

@Suppress("DEPRECATION")
class MediaPluginAnimHelper(private val rootView: View) {
    /**
     * Shared items (mask, topic icon and text) plus exactly one of audioItems or videoItems;
     * updateModeViews swaps the mode-specific part.
     */
    private val activeItems: MutableList<ViewVisibilityController> = mutableListOf()
    private val videoItems: MutableList<ViewVisibilityController> = mutableListOf()
    private val audioItems: MutableList<ViewVisibilityController> = mutableListOf()
    private var expanded = false
    val isExpanded: Boolean get() = expanded
    /**
     * Forward runs expand and reverse runs collapse; toggle flips expanded before starting, so
     * both listeners already see the target state.
     */
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) = Unit
            override fun onAnimationCancel(animation: Animator) = Unit
            // Both callbacks receive the target state, letting each controller decide what to do
            // for an expand versus a collapse.
            override fun onAnimationStart(animation: Animator) {
                activeItems.forEach { it.show(isExpanded) }
            }

            override fun onAnimationEnd(animation: Animator) {
                activeItems.forEach { it.hide(isExpanded) }
                // The stored flag is set right after, so the artist-to-move-tip sequence is built
                // only on the first finished expansion.
                if (isExpanded && !ServiceHub.storeService.getOrDefault("show_move_change_progress_tip", false)) {
                    AnimatorSet().playSequentially(
                            ViewAnimUtils.fadeOutAndHide(tvMediaArtist, true),
                            ViewAnimUtils.fadeIn(tvMediaMoveTip, 500)
                    )
                    ServiceHub.storeService.put("show_move_change_progress_tip", true)
                }
                // Because isExpanded is the target state, the progress view gets 12dp rounded
                // corners after expanding and square corners after collapsing.
                mediaProgress.radius = dpToPx(if (isExpanded) 12 else 0).toFloat()
            }

        })
        addUpdateListener { objectAnim ->
            applyExpandProgress(objectAnim.animatedValue as Float)
        }
        duration = 360
        interpolator = AccelerateDecelerateInterpolator()
    }

    @BindView(R.id.gl_media_plugin)
    lateinit var guideline: Guideline

    @BindView(R.id.tv_media_close)
    lateinit var ivClose: View

    @BindView(R.id.iv_media_cover)
    lateinit var ivMediaCover: ImageView

    @BindView(R.id.iv_media_background)
    lateinit var ivMediaBackground: View

    @BindView(R.id.media_progress)
    lateinit var mediaProgress: MediaBackgroundProgressView

    @BindView(R.id.iv_delete)
    lateinit var ivDelete: View

    @BindView(R.id.tv_media_title)
    lateinit var tvMediaTitle: TextView

    @BindView(R.id.tv_media_move_tip)
    lateinit var tvMediaMoveTip: TextView

    @BindView(R.id.tv_media_artist)
    lateinit var tvMediaArtist: TextView

    @BindView(R.id.view_topic_background)
    lateinit var background: View

    @BindView(R.id.recyclerview)
    lateinit var recyclerView: RecyclerView

    @BindView(R.id.tv_media_topic)
    lateinit var tvTopic: TextView

    @BindView(R.id.iv_add)
    lateinit var ivTopic: ImageView

    @BindView(R.id.iv_close_expand)
    lateinit var closeExpand: View

    @BindView(R.id.lay_audio_container)
    lateinit var layAudioContainer: View

    @BindView(R.id.tv_play)
    lateinit var tvAudioPlay: View

    @BindView(R.id.lay_title_author)
    lateinit var tvAudioTitleAuthor: View

    @BindView(R.id.mask_view)
    lateinit var maskView: View

    @BindView(R.id.tv_media_time)
    lateinit var tvTime: TextView

    init {
        // Must run before the rest of init and before any animation, since every lateinit view
        // below is filled here.
        ButterKnife.bind(this, rootView)
        val hideMoveTip: () -> Unit = {
            if (tvMediaMoveTip.isVisible) {
                tvMediaArtist.isVisible = true
                tvMediaMoveTip.isVisible = false
            }
        }
        // Background taps only expand, because they are filtered out while expanded; mask taps
        // toggle in either state, both after dismissing the move tip.
        Observable.merge(
                background.clicks().filter { !isExpanded },
                maskView.clicks()
        ).bindLifecycle(rootView).subscribe {
            hideMoveTip()
            toggle()
        }
        // Returning false dismisses the tip without consuming the touch, so the progress view
        // still handles dragging.
        mediaProgress.setOnTouchListener { _, _ ->
            hideMoveTip()
            false
        }
        activeItems.addAll(listOf(
                ViewVisibilityController(maskView),
                ViewVisibilityController(ivTopic),
                ViewVisibilityController(tvTopic)
        ))
        audioItems.addAll(listOf(
                ViewVisibilityController(layAudioContainer),
                ViewVisibilityController(tvAudioPlay),
                ViewVisibilityController(tvAudioTitleAuthor)

        ))
        videoItems.addAll(listOf(
                ViewVisibilityController(ivDelete),
                ViewVisibilityController(ivMediaBackground)
        ))
        // Seeds activeItems for the mode at construction; later mode changes go through
        // updateModeViews.
        if (!MediaStatistics.isRadio()) {
            activeItems.addAll(videoItems)
        } else {
            activeItems.addAll(audioItems)
        }
    }

    private fun context(): Context = rootView.context

    private fun applyExpandProgress(p: Float) {
        val progress = p
        // expand
        // update guide line
        (guideline.layoutParams as ConstraintLayout.LayoutParams).apply {
            // Guide end moves from 45dp to a share of screen height (25% for radio, 36%
            // otherwise); e.g. at density 3 on a 2000px screen in radio mode, p = 0.5 gives 135 +
            // 0.5 × (500 − 135) = 317px.
            guideEnd = lerpInt(dpToPx(45), (DisplayUtil.screenHeight * if (MediaStatistics.isRadio()) 0.25 else 0.36).toInt(), progress)
        }.let {
            guideline.layoutParams = it
        }
        // update media close
        ivClose.alpha = 1 - p
        // The close button fades out while sliding 25dp left, fully gone at p = 1.
        ivClose.translationX = lerp(0, ivClose.context.dip(-25), progress)
        // update media cover
        ivMediaCover.layoutParams = (ivMediaCover.layoutParams as ViewGroup.MarginLayoutParams).let {
            it.topMargin = lerpInt(dpToPx(7), dpToPx(37), progress)
            it.bottomMargin = lerpInt(dpToPx(7), dpToPx(10), progress)
            it.marginStart = lerpInt(dpToPx(25), dpToPx(15), progress)
            it.height = lerpInt(dpToPx(30), dpToPx(45), progress)
            it.width = lerpInt(dpToPx(30), dpToPx(45), progress)
            it
        }
        if (!MediaStatistics.isRadio()) {
            // media background
            ivMediaBackground.updateSize(lerpInt(dpToPx(25), dpToPx(40), progress), lerpInt(dpToPx(25), dpToPx(40), progress))
            ivMediaBackground.translationX = lerp(-dpToPx(10), 0, progress)
        }
        // media title / subtitle
        tvMediaTitle.updateMargin(lerpInt(dpToPx(7), dpToPx(17), progress))
        tvMediaTitle.updateAllScale(lerp(1, 1.25, progress))
        tvMediaArtist.updateAllScale(lerp(1, 1.25, progress))
        // The shift is half of the extra 25% width at full scale; a 200px-wide title moves 25px
        // right at p = 1.
        tvMediaTitle.translationX = lerp(0, tvMediaTitle.width * 0.25f / 2, progress)
        tvMediaArtist.translationX = lerp(0, (tvMediaArtist.width * 0.25f / 2), progress)
        tvMediaArtist.translationY = lerp(0, dpToPx(3), progress)
        // media progress
        mediaProgress.layoutParams = mediaProgress.layoutParams.also {
            it.height = lerpInt(dpToPx(45), dpToPx(92), progress)
        }
        // container
        ViewDecorator.newCornerFill(R.color.jike_background_white)
                .setRadius(lerp(0, 12, progress))
                .setCornerFlags(3)
                .bind(background)
        // Optional items fade in with the expansion and out on reverse.
        activeItems.forEach {
            it.setViewAlpha(progress)
        }
    }

    fun toggle() {
        // Taps during a run are dropped rather than reversing mid-way, so expanded always matches
        // the last completed direction.
        if (animator.isRunning) {
            return
        }
        expanded = !expanded
        if (expanded) {
            animator.start()
        } else {
            animator.reverse()
        }
        closeExpand.isGone = expanded
    }

    /**
     * Snaps straight to the collapsed layout without animating, resyncs mode views and clears the
     * expanded state; a running animator is not stopped here.
     */
    fun reset() {
        applyExpandProgress(0f)
        updateModeViews()
        expanded = false
    }

    /**
     * Shows the audio container or the recycler list depending on mode and swaps audio and video
     * controllers in activeItems to match.
     */
    fun updateModeViews() {
        val isRadio = MediaStatistics.isRadio()
        layAudioContainer.isInvisible = !isRadio
        recyclerView.isGone = isRadio
        if (isRadio) {
            activeItems.addAll(audioItems)
            activeItems.removeAll(videoItems)
        } else {
            activeItems.removeAll(audioItems)
            activeItems.addAll(videoItems)
        }
    }

    /**
     * Linear interpolation: lerp(7, 17, 0.3) = 7 + 0.3 × 10 = 10.
     */
    private fun lerp(a: Number, b: Number, t: Float): Float {
        return a.toFloat() + t * (b.toFloat() - a.toFloat())
    }

    /**
     * The toInt conversion truncates, so lerpInt(7, 17, 0.25) gives 9 rather than 9.5.
     */
    private fun lerpInt(a: Int, b: Int, t: Float): Int {
        return lerp(a, b, t).toInt()
    }

    private fun dpToPx(dpValue: Int): Int {
        return context().dip(dpValue)
    }

}
