package com.weltatix.jike.business.chat.ui.messagelist.content

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.weltatix.jike.AppResources
import com.weltatix.jike.business.chat.message.RoofCardTextFormatter
import com.weltatix.jike.core.click.view.DaTextView
import com.weltatix.jike.data.server.meta.chat.message.RoofCardChatMessage
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.ui.image.ImageOptions
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

class RoofCardMessageHolder(parent: ViewGroup, isMine: Boolean)
    : BaseMessageHolder<RoofCardChatMessage>(parent, isMine, R.layout.chat_list_item_message_content_roof_card) {

    override fun bindMessage(message: RoofCardChatMessage) {
        super.bindMessage(message)
        // Without a roof card only the long-press actions are bound.
        val roofCard = message.roofCard ?: return

        // Destructuring takes the first two users. This needs users to be a list of at least two
        // elements, otherwise it throws.
        val (userLeft, userRight) = roofCard.users
        val option = ImageOptions.builder()
                .setBackgroundColor(R.color.white_ar50)
                .setTopOffset(itemView.context.dip(1f))
                .build()
        AvatarLoader.loadAvatar(userLeft, itemView.findViewById(AppResources.ViewIds.ivAvatarLeft), option)
        AvatarLoader.loadAvatar(userRight, itemView.findViewById(AppResources.ViewIds.ivAvatarRight), option)

        itemView.findViewById<TextView>(AppResources.ViewIds.tvScore).text = "${roofCard.score.value}"
        itemView.findViewById<TextView>(AppResources.ViewIds.tvLabel).text = roofCard.score.label

        // The container is cleared first, so rebinding a reused view does not pile up old info
        // lines.
        itemView.findViewById<LinearLayout>(AppResources.ViewIds.layInfo).removeAllViews()
        RoofCardTextFormatter.formatInfos(itemView.context, roofCard).forEachIndexed { i, sp ->
            val child = createTextView(sp)
            val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            // Lines after the first get a 5 dp top margin, so there is spacing between lines but
            // none above the first.
            if (i > 0) {
                lp.topMargin = itemView.context.dip(5f)
            }
            itemView.findViewById<LinearLayout>(AppResources.ViewIds.layInfo).addView(child, lp)
        }
    }

    private fun createTextView(sp: CharSequence): View {
        val tv = DaTextView(context)
        tv.text = sp
        tv.setTextColor(tv.context.color(R.color.white_ar50))
        tv.textSize = 13f
        return tv
    }
}
