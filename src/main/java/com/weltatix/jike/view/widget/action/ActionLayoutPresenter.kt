/*
 * Wires an ActionLayoutStub's action bar: it binds the child views, gives each icon and its count
 * label scale touch feedback, and installs a view holder. The view holder passes item data to each
 * view under an integer action code and sends clicks to an ActionHost under those same codes. A
 * size listener then keeps the popularity and comment count labels at a fixed share of the bar's
 * width. Like, vote and more icons may be missing from a layout, so every use of them is
 * null-guarded.
 */
package com.weltatix.jike.view.widget.action

import io.belvinor.jellow.R

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.function.BiCallback
import com.weltatix.jike.data.client.ability.ItemState
import com.weltatix.jike.helper.CountFormatter
import com.weltatix.jike.view.widget.action.ActionLayoutStub.ActionViewHolder
import com.weltatix.jike.view.widget.action.ActionLayoutStub.ActionHost
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.attachTouchFeedback
import com.weltatix.jike.widget.view.poptext.PopTextView

/**
 * Only the init block's side effects matter; bind() drops the instance, which stays reachable
 * through the closures it registers on the stub.
 */
class ActionLayoutPresenter(layAction: ActionLayoutStub) {
    @BindView(R.id.iv_comment)
    internal lateinit var ivComment: View

    @BindView(R.id.iv_repost)
    internal lateinit var ivRepost: View

    /**
     * Nullable rather than lateinit because a layout may omit this view; callers use ?. or let so
     * a missing view is skipped.
     */
    @BindView(R.id.iv_like) @JvmField
    internal var ivLike: View? = null
    @BindView(R.id.iv_vote) @JvmField
    internal var ivVote: View? = null

    @BindView(R.id.iv_more) @JvmField
    internal var ivMore: View? = null

    @BindView(R.id.tv_popularity)
    internal lateinit var tvPopularity: PopTextView
    @BindView(R.id.tv_comment_count)
    internal lateinit var tvCommentCount: TextView
    @BindView(R.id.tv_share_count)
    internal lateinit var tvRepostShareCount: TextView

    companion object {
        fun bind(layAction: ActionLayoutStub) {
            ActionLayoutPresenter(layAction)
        }
    }

    init {
        // Must run before anything else here, since every following line reads the lateinit fields
        // it fills.
        ButterKnife.bind(this, layAction)
        ivLike?.let {
            it.attachTouchFeedback(feedback = ScaleTouchFeedback())
            // The label is given its icon as the first argument, the same icon-then-label pairing
            // used for the comment and repost counts below.
            tvPopularity.attachTouchFeedback(it, feedback = ScaleTouchFeedback())
        }
        ivVote?.let {
            it.attachTouchFeedback(feedback = ScaleTouchFeedback())
            tvPopularity.attachTouchFeedback(it, ScaleTouchFeedback())
        }
        tvCommentCount.attachTouchFeedback(ivComment, feedback = ScaleTouchFeedback())
        ivComment.attachTouchFeedback(feedback = ScaleTouchFeedback())
        ivRepost.attachTouchFeedback(feedback = ScaleTouchFeedback())
        tvRepostShareCount.attachTouchFeedback(ivRepost, ScaleTouchFeedback())
        ivMore?.attachTouchFeedback(feedback = ScaleTouchFeedback())

        layAction.setViewHolder(object : ActionViewHolder() {
            // The popularity label always gets code 0, the like icon's code, even in a layout that
            // only has the vote icon (code 4).
            override fun bindData(data: ItemState, updateAction: (View, Int) -> Unit) {
                super.bindData(data, updateAction)
                ivLike?.let { updateAction(it, 0) }
                ivVote?.let { updateAction(it, 4) }

                updateAction(tvPopularity, 0)
                updateAction(tvCommentCount, 1)
                updateAction(tvRepostShareCount, 6)
            }

            // A click before any data is bound does nothing, because data is null. The host's
            // callback writes its count back to the popularity label, and a count of 0 gives an
            // empty string rather than a formatted zero.
            private fun bindClickListener(host: ActionHost, view: View?, action: Int) {
                view?.let {
                    RxView.clicks(it).subscribe {
                        data?.let { itemState ->
                            host.onAction(view, action, itemState, BiCallback { count, scrollUp ->
                                val countStr =
                                        if (count != 0) CountFormatter.formatCount(count, false) else ""
                                tvPopularity.setTextAnimated(countStr, scrollUp)
                            })
                        }
                    }
                }
            }

            override fun bind(host: ActionHost) {
                bindClickListener(host, ivLike, 0)
                bindClickListener(host, ivVote, 4)
                // Comment and repost pass a null callback, so no label is updated from these
                // clicks.
                RxView.clicks(ivComment).subscribe { data?.let { host.onAction(ivComment, 1, it, null) } }
                RxView.clicks(ivRepost).subscribe { data?.let { host.onAction(ivRepost, 6, it, null) } }

                // Forwards to whichever of the like and vote icons exist, so the label click goes
                // through the same handler as the icon.
                RxView.clicks(tvPopularity).subscribe {
                    ivLike?.performClick()
                    ivVote?.performClick()
                }
                RxView.clicks(tvCommentCount).subscribe { ivComment.performClick() }
                RxView.clicks(tvRepostShareCount).subscribe { ivRepost.performClick() }

                ivMore?.let { more ->
                    RxView.clicks(more).subscribe { data?.let { host.onAction(more, 5, it, null) } }
                }
            }
        })

        layAction.setOnSizeChangeListener {
            // Truncates toward zero; a 1080 px wide bar gives 162 px. The share count label is not
            // resized here.
            val countWidth = (layAction.width * 0.15).toInt()
            val popularityParams = tvPopularity.layoutParams as ViewGroup.LayoutParams
            popularityParams.width = countWidth
            // Assigning layoutParams back requests a new layout; changing the width field alone
            // would not.
            tvPopularity.layoutParams = popularityParams
            val commentCountParams = tvCommentCount.layoutParams as ViewGroup.LayoutParams
            commentCountParams.width = countWidth
            tvCommentCount.layoutParams = commentCountParams
        }
    }
}
