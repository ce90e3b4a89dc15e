/*
 * Builds chat list rows from a shared base container, whose view stub is replaced by a layout
 * specific to each row type. It also shows an optional debug line. Subclasses pass their layout id
 * to the constructor and call super.bind before filling their own views, so the debug line is
 * refreshed on every bind.
 */
package com.weltatix.jike.business.chat.ui.messagelist.item

import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.AppResources.ViewIds
import com.weltatix.jike.business.chat.message.ChatDebugHelper
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.chat.message.ChatMessage
import io.belvinor.jellow.R

open class BaseMessageHolder<Type : ChatMessage>(parent: ViewGroup, typeLayoutId: Int)
    : RecyclerView.ViewHolder(ViewUtils.inflate(R.layout.chat_list_item_message_base_container, parent)) {

    init {
        // the type specific layout is inflated into the stub of the shared base container
        itemView.findViewById<ViewStub>(ViewIds.viewStub)
                .apply { layoutResource = typeLayoutId }
                .inflate()
    }

    /**
     * Visibility is set in both branches on every bind, because a recycled holder can still show
     * debug text from an earlier message.
     */
    open fun bind(message: Type, adapterPosition: Int) {
        val debugTextView = itemView.findViewById<TextView>(ViewIds.tvDebugInfo)
        if (ChatDebugHelper.isDebugChatInfoEnabled()) {
            debugTextView.visibility = View.VISIBLE
            debugTextView.text = ChatDebugHelper.describeMessage(message, adapterPosition)
        } else {
            debugTextView.visibility = View.GONE
        }
    }
}
