/*
 * Renders a repost card's body: the collapsible repost text, the referenced source message and an
 * optional bottom timestamp. The constructor binds the views to the holder's item view and wires
 * collapse and click handling once. After that, bind runs for each item and updates currentRepost,
 * which the collapse callback and the refer click read later. A RepostContent built from the
 * repost is cached and reused while the same repost is bound again.
 */
package com.weltatix.jike.business.feed.ui.card.post.presenter

import com.weltatix.jike.business.feed.ui.card.showBottomTime
import com.weltatix.jike.business.feed.ui.card.shouldCollapseContent
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.weltatix.jike.business.feed.repost.RepostContent
import com.weltatix.jike.business.feed.ui.card.post.viewholder.RepostViewHolder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.data.server.meta.type.message.Repost
import com.weltatix.jike.global.StyleType
import com.weltatix.jike.global.ugcTimeStr
import com.weltatix.jike.view.widget.CollapseTextView
import com.weltatix.jike.view.widget.refer.MessageReferLayout
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

class RepostContentPresenter(private val vh: RepostViewHolder, private val styleType: StyleType) {

    @BindView(R.id.ctv_content)
    lateinit var ctvContent: CollapseTextView
    @BindView(R.id.lay_refer_message)
    lateinit var layMessageRefer: MessageReferLayout
    @BindView(R.id.tv_bottom_time)
    lateinit var tvBottomTime: TextView

    private var repostData: RepostContent? = null
    private var currentRepost: Repost? = null

    init {
        ButterKnife.bind(this, vh.itemView)

        // The lambda reads currentRepost when it is called, so it reflects the latest bind; before
        // any bind it yields null.
        FullTextCollapsePresenter.bindCollapsible(ctvContent) { currentRepost }
        if (this.styleType.shouldCollapseContent()) {
            ctvContent.pinCollapsed()
        }

        layMessageRefer.setClickAction {
            currentRepost?.also {
                ServiceHub.statService.trackClick(it, "view_source_detail")
            }
        }
    }

    fun bind(repost: Repost) {
        this.currentRepost = repost
        // Binding an equal Repost again reuses the cached RepostContent; any other repost builds a
        // new one and replaces the cache.
        val b = repostData?.takeIf { it.repost == repost } ?: RepostContent(repost).also { repostData = it }
        ctvContent.takeIfVisible { b.collapsibleContent().isNotEmpty() }?.bind(vh.itemView, b)
        layMessageRefer.bind(repost.target, repost.isTargetDeleted())

        tvBottomTime.takeIfVisible { styleType.showBottomTime() }?.apply {
            text = repost.createdAt.ugcTimeStr(styleType)
        }
    }
}
