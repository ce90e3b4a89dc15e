/*
 * Opens the share screen that matches the message's type. OfficialMessage, Question or Answer, and
 * UgcMessage each have their own activity. The message goes under "message", and the optional
 * bundle goes under "share_event_bundle".
 */
package com.weltatix.jike.global

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.weltatix.jike.business.sso.ui.ShareMessageCardActivity
import com.weltatix.jike.business.sso.ui.ugc.ShareQuestionAnswerCardActivity
import com.weltatix.jike.business.sso.ui.ugc.ShareUgcMessageCardActivity
import com.weltatix.jike.data.server.meta.type.message.Answer
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.meta.type.message.OfficialMessage
import com.weltatix.jike.data.server.meta.type.message.Question
import com.weltatix.jike.data.server.meta.type.message.UgcMessage
import io.reactivex.functions.Consumer

class ShareMessageCardConsumer(private val message: Message, private val context: Context, private val bundle: Bundle?) : Consumer<Any> {

    override fun accept(t: Any) {
        // The first matching branch wins, so a message matching several types takes the earliest
        // screen. Any other message type gives null, and nothing opens.
        val intent = when (message) {
            is OfficialMessage -> Intent(context, ShareMessageCardActivity::class.java)
            is Question, is Answer -> Intent(context, ShareQuestionAnswerCardActivity::class.java)
            is UgcMessage -> Intent(context, ShareUgcMessageCardActivity::class.java)
            else -> null
        }
        intent?.apply {
            putExtra("message", message)
            // This extra is added only when the bundle is non-null, unlike the topic share
            // consumer, which always puts it.
            bundle?.let { putExtra("share_event_bundle", it) }
            Navigator.startIntent(context, this)
        }
    }
}
