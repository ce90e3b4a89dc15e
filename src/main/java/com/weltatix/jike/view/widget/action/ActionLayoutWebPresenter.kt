/*
 * Connects the views of an inflated ActionLayoutStub to action codes: like is 0, comment is 1 and
 * collect is 3. ButterKnife binds against the stub, so its layout must already contain these ids.
 * A click calls host.onAction with the current data, and the like callback animates the popularity
 * count. When data arrives, each view is reported with its action so that the stub can render it.
 */
package com.weltatix.jike.view.widget.action

import io.belvinor.jellow.R

import android.view.View
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.function.BiCallback
import com.weltatix.jike.data.client.ability.ItemState
import com.weltatix.jike.helper.CountFormatter
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.attachTouchFeedback
import com.weltatix.jike.widget.view.poptext.PopTextView

class ActionLayoutWebPresenter(layAction: ActionLayoutStub) {
    @BindView(R.id.iv_like)
    lateinit var ivLike: View
    @BindView(R.id.iv_comment)
    lateinit var ivComment: View
    @BindView(R.id.lay_collect)
    lateinit var layCollect: View
    @BindView(R.id.tv_popularity)
    lateinit var tvPopularity: PopTextView
    @BindView(R.id.tv_comment_count)
    lateinit var tvCommentCount: TextView


    init {
        // This must run before the touch feedback lines, because the fields are lateinit and unset
        // until bound.
        ButterKnife.bind(this, layAction)

        ivLike.attachTouchFeedback(ScaleTouchFeedback())
        ivComment.attachTouchFeedback(ScaleTouchFeedback())
        layCollect.attachTouchFeedback(ScaleTouchFeedback())

        layAction.setViewHolder(object : ActionLayoutStub.ActionViewHolder() {

            override fun bind(host: ActionLayoutStub.ActionHost) {
                RxView.clicks(ivLike).subscribe {
                    // A click that comes before any data is bound is ignored, because data is
                    // still null.
                    data?.let {
                        host.onAction(ivLike, 0, it, object : BiCallback<Int, Boolean> {
                            override fun call(count: Int, scrollUp: Boolean) {
                                // The count is formatted with false here, while the stub's own
                                // rendering passes true.
                                tvPopularity.setTextAnimated(CountFormatter.formatCount(count, false), scrollUp)
                            }
                        })
                    }
                }
                RxView.clicks(ivComment).subscribe {
                    data?.let { host.onAction(ivComment, 1, it, null) }
                }
                RxView.clicks(layCollect).subscribe {
                    data?.let { host.onAction(layCollect, 3, it, null) }
                }
                // the count labels forward their clicks to the matching icons
                RxView.clicks(tvCommentCount).subscribe {
                    ivComment.performClick()
                }
                RxView.clicks(tvPopularity).subscribe {
                    ivLike.performClick()
                }
            }

            override fun bindData(data: ItemState, updateAction: (View, Int) -> Unit) {
                super.bindData(data, updateAction)
                // Action 0 is reported twice: ivLike gets its flagged state and tvPopularity shows
                // the count. Action 1 appears only through the comment count label.
                updateAction(ivLike, 0)
                updateAction(layCollect, 3)
                updateAction(tvPopularity, 0)
                updateAction(tvCommentCount, 1)
            }
        })

    }

    /**
     * attach drops the instance. It stays reachable through the holder and the click
     * subscriptions, which refer to its views.
     */
    companion object WebPresenterFactory {
        fun attach(layAction: ActionLayoutStub) {
            ActionLayoutWebPresenter(layAction)
        }
    }
}
