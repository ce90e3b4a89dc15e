/*
 * Share card for a repost: under the large author header it shows the repost text, or a fixed
 * fallback when that text is empty, and it shows the referenced target message.
 */
package com.weltatix.jike.business.sso.share.wmp.post

import android.widget.TextView
import butterknife.BindView
import com.weltatix.jike.data.server.meta.type.message.Repost
import com.weltatix.jike.view.widget.refer.MessageReferLayout
import io.belvinor.jellow.R

class RepostShare(private val repost: Repost) : PostLargeHeaderShare(repost, R.layout.layout_wmp_card_repost) {

    @BindView(R.id.lay_msg_refer)
    lateinit var layMsgRefer: MessageReferLayout

    @BindView(R.id.tv_repost)
    lateinit var tvRepost: TextView

    override fun onBind() {
        super.onBind()
        tvRepost.text = repost.content.takeIf { it.isNotEmpty() } ?: "转发了"
    }

    override fun getBlocks(): List<((() -> Unit) -> Unit)> {
        return listOf<((() -> Unit) -> Unit)> {
            // Binds the target with its deleted flag; the block's callback fires only after the
            // binding completes and prepareScreenshot has run, and subscribe starts the binding.
            referView.bind(repost.target, repost.target.isDeleted)
                    .doOnComplete {
                        prepareScreenshot()
                        it()
                    }.subscribe()
        }.plus(super.getBlocks())
    }

    val referView: MessageReferLayout
        get() = layMsgRefer
}
