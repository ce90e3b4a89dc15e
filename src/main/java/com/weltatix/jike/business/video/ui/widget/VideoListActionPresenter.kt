/*
 * Drives the like, comment, collect and share buttons of a video message's action bar. Views are
 * bound from layAction in init. bind() then installs a MessageCard host and a VideoActionHolder,
 * whose bindData fills the counts from ItemState and whose bind wires up the clicks. The share
 * button has an expanded state. setExpanded(true) swaps in a different icon, starts an endless
 * pulse and schedules hideRunnable to collapse it after a minute. Expansion happens at most once
 * until resetExpanded() is called. VisibilityLayerDrawable pauses and resumes the pulse as its
 * drawable is hidden or shown.
 */
package com.weltatix.jike.business.video.ui.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.collect.CollectHelper
import com.weltatix.jike.business.feed.ui.card.FeedCardViewHolder
import com.weltatix.jike.business.feed.ui.card.action.MessageCard
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.function.BiCallback
import com.weltatix.jike.core.util.DrawableUtils
import com.weltatix.jike.data.client.ability.ItemState
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.CountFormatter
import com.weltatix.jike.view.widget.FavorView
import com.weltatix.jike.view.widget.action.ActionLayoutStub
import com.weltatix.jike.widget.animation.AnimatorUtils
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.TouchFeedback
import com.weltatix.jike.widget.view.ConvertView
import com.weltatix.jike.widget.view.poptext.PopTextView
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.drawable
import io.belvinor.android.sdk.core.view.updateAllPadding
import io.belvinor.jellow.R

class VideoListActionPresenter(private val layAction: ActionLayoutStub) {

    @BindView(R.id.layLike)
    lateinit var layLike: View

    @BindView(R.id.layComment)
    lateinit var layComment: View

    @BindView(R.id.layCollect)
    lateinit var layCollect: View

    @BindView(R.id.layShare)
    lateinit var layShare: View

    @BindView(R.id.ivLike)
    lateinit var ivLike: FavorView

    @BindView(R.id.ivComment)
    lateinit var ivComment: ImageView

    @BindView(R.id.ivCollect)
    lateinit var ivCollect: ConvertView

    @BindView(R.id.ivShare)
    lateinit var ivShare: ImageView

    @BindView(R.id.tvLikeCount)
    lateinit var tvLikeCount: PopTextView

    @BindView(R.id.tvCommentCount)
    lateinit var tvCommentCount: PopTextView

    @BindView(R.id.tvShareCount)
    lateinit var tvShareCount: TextView

    private var expanded = false

    // The expanded share state is only entered once until resetExpanded() is called
    private var expandedOnce = false

    /**
     * The pulse animator is non-null only while expanded, and VisibilityLayerDrawable reads it to
     * pause or resume.
     */
    private var animator: Animator? = null

    /**
     * Posted on ivShare so that a pending collapse can be removed through ivShare.removeCallbacks.
     */
    private val hideRunnable: Runnable = Runnable {
        setExpanded(false)
    }

    init {
        ButterKnife.bind(this, layAction)

        TouchFeedback.attachTouchFeedback(layLike, ivLike, ScaleTouchFeedback())
        TouchFeedback.attachTouchFeedback(layComment, ivComment, ScaleTouchFeedback())
        TouchFeedback.attachTouchFeedback(layCollect, ivCollect, ScaleTouchFeedback())
        TouchFeedback.attachTouchFeedback(layShare, ivShare, ScaleTouchFeedback())

        // Shows the collapsed icon at start, matching expanded = false.
        updateShareIcon(false)
        // Attaching the share icon again drops the pending auto-collapse, so a timer left from an
        // earlier binding does not collapse the icon later.
        RxView.attaches(ivShare)
                .subscribe {
                    ivShare.removeCallbacks(hideRunnable)
                }
    }

    fun setExpanded(expanded: Boolean) {
        // Repeating the current state does nothing, so the animator and the collapse timer are not
        // restarted.
        if (this.expanded == expanded) {
            return
        }
        if (expanded) {
            // A second expansion is ignored, but collapsing is always allowed.
            if (expandedOnce) {
                return
            }
            expandedOnce = true
        }
        this.expanded = expanded
        updateShareIcon(expanded)
        // The old pulse is cancelled on both paths, so collapsing stops it and expanding never
        // runs two at once.
        animator?.let {
            AnimatorUtils.cancelAnimator(it, true)
            animator = null
        }
        // The old timer is cleared on both paths, and expanding posts a fresh one below.
        ivShare.removeCallbacks(hideRunnable)
        if (expanded) {
            // Keyframes 1 → 1.25 → 1 over 1000 ms with a linear interpolator and infinite repeats,
            // so the icon grows by 25% and shrinks back once per second until cancelled.
            val scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.25f, 1f)
            val scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.25f, 1f)
            ObjectAnimator.ofPropertyValuesHolder(ivShare, scaleX, scaleY).apply {
                duration = 1000
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                start()
            }.also {
                animator = it
            }

            // 60 * 1000L = 60000 ms, after which hideRunnable calls setExpanded(false).
            ivShare.postDelayed(hideRunnable, 60 * 1000L)
        }
    }

    private fun updateShareIcon(shareWechat: Boolean) {
        if (shareWechat) {
            // When expanded, the icon is wrapped so that its visibility changes can pause the
            // animator. The !! throws if the drawable cannot be loaded.
            ivShare.setImageDrawable(VisibilityLayerDrawable(arrayOf(ivShare.context.drawable(R.drawable.ic_share_wechat)!!), this, shareWechat))
        } else {
            ivShare.setImageResource(R.drawable.ic_messages_share)
        }
        // 3 dp padding when expanded and 5 dp when collapsed. The expanded icon keeps its own
        // colors, while the collapsed one is tinted white.
        ivShare.updateAllPadding(ivShare.context.dip(if (shareWechat) 3 else 5))
        if (shareWechat) {
            ivShare.clearColorFilter()
        } else {
            ivShare.setColorFilter(ivShare.context.color(R.color.white))
        }
    }

    fun resetExpanded() {
        // Collapses first and then clears expandedOnce, so the next setExpanded(true) is accepted
        // again.
        setExpanded(false)
        expandedOnce = false
    }

    fun <T : Message> bind(vh: FeedCardViewHolder<T>) {
        // getMessage reads vh.data at call time, so the host follows whatever the holder is bound
        // to later.
        layAction.setHost(object : MessageCard(layAction.context, vh.adapterRaw) {
            override fun getMessage(): Message {
                return vh.data
            }
        })
        layAction.setViewHolder(VideoActionHolder(vh))
    }

    fun bindCollect(message: Message) {
        // Uses the shared actions states, the same ones the collect click passes to toggleCollect.
        CollectHelper.updateConvertView(message, ivCollect, actions)
    }

    // Pauses and resumes the share animation along with the drawable's visibility
    private class VisibilityLayerDrawable(drawables: Array<Drawable>, private val presenter: VideoListActionPresenter, private val shown: Boolean) : LayerDrawable(drawables) {

        override fun setVisible(visible: Boolean, restart: Boolean): Boolean {
            // Acts only when super reports a real visibility change. This avoids repeated pause or
            // resume calls.
            return super.setVisible(visible, restart).also { changed ->
                if (changed) {
                    presenter.animator?.also {
                        if (visible) {
                            it.resume()
                        } else {
                            it.pause()
                        }
                    }
                }
            }
        }
    }

    inner class VideoActionHolder(private val card: FeedCardViewHolder<*>) : ActionLayoutStub.ActionViewHolder() {
        override fun bindData(data: ItemState, updateAction: (View, Int) -> Unit) {
            super.bindData(data, updateAction)
            // ItemState index 0 drives the like view and count, index 1 the comment count and
            // index 6 the share count.
            updateAction.invoke(ivLike, 0)
            tvLikeCount.setText(CountFormatter.formatCount(data.getStateOf(0), false))
            tvCommentCount.setText(CountFormatter.formatCount(data.getStateOf(1), false))
            tvShareCount.text = CountFormatter.formatCount(data.getStateOf(6), false)
        }

        override fun transform(drawable: Drawable): Drawable {
            return drawable.let {
                // Tints white and forces alpha to 255, fully opaque. The !! throws if tintDrawable
                // returns null.
                DrawableUtils.tintDrawable(it, Color.WHITE)!!
            }.also { d ->
                d.alpha = 255
            }
        }

        override fun tintRes(): Int {
            return R.color.white
        }

        override fun bind(host: ActionLayoutStub.ActionHost) {
            // Likes go through host.onAction with index 0. The callback animates the new count
            // with the given scroll direction, and clicks are skipped while no data is bound.
            RxView.clicks(layLike).subscribe {
                val data = this@VideoActionHolder.data ?: return@subscribe
                host.onAction(ivLike, 0, data, BiCallback { s, scrollUp ->
                    tvLikeCount.setTextAnimated(CountFormatter.formatCount(s, false), scrollUp)
                })
            }
            RxView.clicks(layComment).subscribe {
                // Comment and collect read the card's current message rather than the ItemState,
                // and do nothing if it is null.
                val message = card.data as Message? ?: return@subscribe
                Navigator.openMessageComments(layComment.context, message)
                ServiceHub.statService.trackClickWithMap(message, "view_comment",
                        mapOf("content_liked_count" to message.likeCount))
            }
            RxView.clicks(layCollect).subscribe {
                val message = card.data as Message? ?: return@subscribe
                CollectHelper.toggleCollect(message, ivCollect, null, card.adapterRaw, actions)
            }
            RxView.clicks(layShare).subscribe {
                val data = this@VideoActionHolder.data ?: return@subscribe
                // Shares go through host.onAction with index 2 and no callback, then the expanded
                // share icon collapses.
                host.onAction(ivShare, 2, data, null)
                setExpanded(false)
            }
        }
    }

    companion object {
        /**
         * Collect states: the unselected icon paired with -1, then CollectHelper.selectedIcon,
         * shared by every presenter.
         */
        private val actions = arrayOf(
                ConvertView.ConvertState.of(R.drawable.ic_messages_collect_unselected, -1),
                CollectHelper.selectedIcon)
    }
}
