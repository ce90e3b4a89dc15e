/*
 * Feed card for an OriginalPost that can show the post's first attached comment below the content.
 * An OriginalPostContentPresenter binds the content. On tap, the top-comment layout opens the
 * comment screen, and it reports comment changes through the event bus. Exposure callbacks are
 * passed on to the presenter so it can update its own part of the card.
 */
package com.weltatix.jike.business.feed.ui.card.post.viewholder

import com.weltatix.jike.business.feed.ui.card.showsTopComment
import android.view.View
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.comment.model.CommentWithSender
import com.weltatix.jike.business.comment.ui.CommentLaunchParams
import com.weltatix.jike.business.comment.ui.CommentState
import com.weltatix.jike.business.comment.ui.widget.TopCommentLayout
import com.weltatix.jike.business.feed.ui.card.post.presenter.OriginalPostContentPresenter
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.Trackable
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.StyleType
import com.weltatix.jike.global.bus.EventBusHelper
import io.belvinor.android.sdk.attr.bundleOf
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

open class OriginalPostViewHolder(view: View, host: ItemList<*>, private val styleType: StyleType) : UgcViewHolder<OriginalPost>(view, host, styleType) {

    @JvmField
    @BindView(R.id.layTopComment)
    var layTopComment: TopCommentLayout? = null

    protected lateinit var contentPresenter: OriginalPostContentPresenter

    override fun bindViews() {
        super.bindViews()
        contentPresenter = OriginalPostContentPresenter(this, styleType)
        // When the top comment changes, the card is refreshed. If the post still has an attached
        // comment, the first one is posted with adapterRaw as a CommentWithSender event.
        layTopComment?.setOnCommentChangeListener {
            notifyChange()
            data?.takeIf { it.hasAttachedComment() }?.let {
                EventBusHelper.post(CommentWithSender(it.attachedComments[0], adapterRaw))
            }
        }

        layTopComment?.let { view ->
            RxView.clicks(view).subscribe {
                data?.let {
                    // The bundle passes the card's style type and recommend subtitle along with
                    // the launch params.
                    val bundle = bundleOf(
                            "SOURCE_UGC_STYLE_TYPE" to styleType,
                            "SOURCE_UGC_RECOMMEND_SUBTITLE" to it.recommendSubtitle())

                    Navigator.openCommentMessage(
                            view.context,
                            CommentLaunchParams(it, CommentState(true, true)),
                            bundle
                    )
                    ServiceHub.statService.trackClickWithMap(it as Trackable, "view_comment", mapOf("with_top_comment" to true))
                }
            }
        }
    }

    override fun onBind(item: OriginalPost?, newItem: OriginalPost, position: Int) {
        super.onBind(item, newItem, position)
        contentPresenter.bind(newItem)
        // Index 0 is read only if takeIfVisible returns the layout, because the safe call skips
        // both bindComment and its argument otherwise. The predicate requires an attached comment
        // and a style that shows top comments.
        layTopComment?.takeIfVisible {
            newItem.hasAttachedComment() && styleType.showsTopComment()
        }?.bindComment(newItem.attachedComments[0])
    }

    override fun notifyExposure(index: Int, expoKey: Any?) {
        super.notifyExposure(index, expoKey)
        contentPresenter.onPartialUpdate(index,expoKey)
    }
}
