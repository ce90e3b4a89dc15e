package com.weltatix.jike.business.chat.ui.messagelist.content

import android.view.ViewGroup
import android.widget.FrameLayout
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.AppResources
import com.weltatix.jike.business.chat.message.isMine
import com.weltatix.jike.business.chat.sharecard.ShareCardItem
import com.weltatix.jike.business.chat.sharecard.SimpleCardPresenter
import com.weltatix.jike.core.night.NightBackgroundView
import com.weltatix.jike.core.night.NightHelper
import com.weltatix.jike.data.server.meta.chat.message.ShareLinkChatMessage
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dimensionPixelSize
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.setRoundCorner
import io.belvinor.jellow.R

/**
 * Description：文章卡片
 */
class ShareLinkMessageHolder(parent: ViewGroup, isMine: Boolean) :
        BaseMessageHolder<ShareLinkChatMessage>(parent, isMine, R.layout.chat_list_item_message_content_link) {
    private val presenter = SimpleCardPresenter(itemView.context)

    private val contentLayout
        get() = itemView.findViewById<FrameLayout>(AppResources.ViewIds.lay_content)

    /**
     * Border, fill and clipping use one radius, so the stroke follows the clipped corners exactly.
     */
    init {
        val radius = context.dip(13)
        ViewDecorator.newStroke(R.color.divider_gray)
                .setStrokeWidthRes(context.dimensionPixelSize(R.dimen.divider_size_thin))
                .setFillColorRes(R.color.white)
                .setCornerRadiusRes(radius)
                .bind(itemView)
        itemView.setRoundCorner(radius.toFloat())

        (contentLayout as? NightBackgroundView)?.setBackgroundColorRes(
                if (NightHelper.isNightMode(context)) R.color.black_ar30
                else R.color.transparent
        )

        // The presenter's view is added once here; bindMessage only rebinds data into it.
        contentLayout.addView(presenter.view)
    }

    override fun bindMessage(message: ShareLinkChatMessage) {
        super.bindMessage(message)
        val link = message.link()

        presenter.bindData(
                ShareCardItem(
                        link.title,
                        link.picture?.takeIf { it.isNotEmpty() } ?: R.drawable.placeholder_link,
                        link.abstractInfo,
                )
        )

        // Clicks on the whole card open the link; long presses keep the repost and report actions.
        RxView.clicks(itemView)
                .subscribe {
                    Navigator.openUrl(itemView.context, link.url)
                }
    }

    override fun getActions(message: ShareLinkChatMessage): MutableList<MessageAction> {
        val list = mutableListOf(MessageAction.REPOST)
        if (!message.isMine()) {
            list.add(MessageAction.REPORT)
        }
        return list
    }
}
