/*
 * Rx consumer that ignores the emitted value and starts the group chat card share screen. The
 * conversation goes under the "chat_conversation" extra.
 */
package com.weltatix.jike.global

import android.content.Context
import android.content.Intent
import com.weltatix.jike.business.sso.ui.ShareGroupChatCardActivity
import com.weltatix.jike.data.server.meta.chat.Conversation
import io.reactivex.functions.Consumer

class ShareGroupChatCardConsumer(private val context: Context, private val conversation: Conversation) : Consumer<Any> {
    override fun accept(t: Any) {
        val intent = Intent(context, ShareGroupChatCardActivity::class.java)
                .putExtra("chat_conversation", conversation)
        Navigator.startIntent(context, intent)
    }
}
