/*
 * A chat message built from its payload map. Its text and links drive the marked-content display,
 * and "[系统消息]" is its default description.
 */
package com.weltatix.jike.data.server.meta.chat.message

import android.text.TextUtils
import androidx.annotation.Keep
import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.data.client.ability.MarkedContent
import com.weltatix.jike.data.server.meta.Mark

@Keep
class SystemChatMessage : ChatMessage(), MarkedContent {
    val text: String
        get() = payload["text"] as String

    /**
     * Turns the untyped payload value into Mark objects by writing it to JSON and parsing it
     * again. This runs once, on first use; a missing key gives an empty list.
     */
    private val marks by lazy {
        payload["urlsInText"]?.let { JsonUtil.listFromJson(JsonUtil.toJson(it), Mark::class.java) } ?: listOf()
    }

    /**
     * True only when the text is not empty.
     */
    override fun isValid(): Boolean {
        return !TextUtils.isEmpty(text)
    }

    override fun defaultDescription(): String? {
        return "[系统消息]"
    }

    override fun markContent(): CharSequence? {
        return text
    }

    override fun marks(): List<Mark> {
        return marks
    }
}
