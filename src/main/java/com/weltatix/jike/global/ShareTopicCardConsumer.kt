/*
 * Rx consumer that ignores the emitted value and starts the topic card share screen. It passes the
 * topic and the optional share event bundle as extras.
 */
package com.weltatix.jike.global

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.weltatix.jike.business.sso.ui.ShareTopicCardActivity
import com.weltatix.jike.data.server.meta.topic.Topic
import io.reactivex.functions.Consumer

class ShareTopicCardConsumer(private val context: Context, private val topic: Topic, private val bundle: Bundle?) : Consumer<Any> {
    override fun accept(t: Any) {
        val intent = Intent(context, ShareTopicCardActivity::class.java)
                .putExtra("topic", topic)
                .putExtra("share_event_bundle", bundle)
        Navigator.startIntent(context, intent)
    }
}
