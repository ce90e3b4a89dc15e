/*
 * Carries a message list, the selected position and display hints such as the source rect and
 * aspect ratio, and passes them across a Parcel. Writing first trims a long list to at most 25
 * messages around the current one and rewrites position to match, so writing also changes this
 * instance. Reading restores the fields in the order they were written. An optional attachment
 * travels as a JSON string behind a presence byte.
 */
package com.weltatix.jike.video.model

import android.graphics.Rect
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.weltatix.jike.core.domain.DomainEntity
import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.data.server.meta.type.message.Message
import kotlin.math.max
import kotlin.math.min

class VideoListParam() : DomainEntity {
    var messages: MutableList<Message> = mutableListOf()
        private set

    var position: Int = 0
    var rect: Rect? = null
    /**
     * Width over height; the default is about 1.78.
     */
    var aspectRatio: Float = 16f / 9
    var topicExtras: Bundle? = null

    private val extras = Bundle()
    /**
     * Throws when position is outside the list, e.g. on an empty list.
     */
    val currentMessage: Message
        get() = messages[position]

    val firstMessage: Message
        get() = messages[0]

    var attachment: Any? = null

    constructor(message: Message) : this() {
        messages.add(message)
    }

    constructor(messages: List<Message>) : this() {
        this.messages.addAll(messages)
    }

    enum class ScreenMode {
        NORMAL, SMALL, LANDSCAPE_LEFT, LANDSCAPE_RIGHT;

        /**
         * True for both landscape orientations.
         */
        val isLandscape
            get() = this == LANDSCAPE_LEFT || this == LANDSCAPE_RIGHT
    }

    /**
     * Reuses one Bundle, so a bundle returned earlier changes on the next call; the flag is set
     * when topicExtras is non-null.
     */
    fun getExtras(): Bundle {
        extras.clear()
        extras.putBoolean("is_from_topic_detail", topicExtras != null)
        return extras
    }

    fun isSingle(): Boolean {
        return messages.size == 1
    }

    /**
     * Must read in the order writeToParcel writes: position, rect, aspect ratio, topic bundle,
     * messages, then the attachment flag and its JSON.
     */
    private constructor(source: Parcel) : this() {
        position = source.readInt()
        rect = source.readParcelable(Rect::class.java.classLoader)
        aspectRatio = source.readFloat()
        topicExtras = source.readBundle(javaClass.classLoader)
        messages = mutableListOf()
        source.readList(messages as MutableList<Any?>, Message::class.java.classLoader)
        val hasParameter = source.readByte() != 0.toByte()
        if (hasParameter) {
            attachment = JsonUtil.fromJson(source.readString(), Any::class.java)
        }
    }

    private fun trimMessages() {
        // Keeps message 0, the current message and up to 23 neighbours; the earlier side is
        // guaranteed up to 11 of them, and any slots the later side cannot fill go back to the
        // earlier side.
        if (messages.size > 25) {
            val list = mutableListOf<Message>()
            list.add(messages[0])
            val currentMsg = currentMessage
            // At position 0 the current message is message 0 and is not added twice, so the result
            // holds at most 24.
            if (position != 0) {
                list.add(currentMsg)
            }
            // E.g. 100 messages at position 50: beforeCurrent and afterCurrent are both 49,
            // afterKeep = min(23 - 11, 49) = 12 and beforeKeep = min(11, 49) = 11, giving 25
            // messages with the current one at index 12.
            val keep = 23
            val before = max(0, keep)
            val beforeCurrent = max(0, position - 1)//current 前面的数量 排除msg0
            val afterCurrent = max(0, messages.size - (position + 1))
            val afterKeep = min(before - min(before / 2, beforeCurrent), afterCurrent)//current 后面保留的数量
            val beforeKeep = min(before - afterKeep, beforeCurrent)
            if (beforeKeep > 0) {
                // Inserted at index 1, so earlier messages sit between message 0 and the current
                // one; since beforeCurrent excludes message 0, this range starts at index 1 or
                // later.
                list.addAll(1, messages.subList(position - beforeKeep, position))
            }
            if (afterKeep > 0) {
                list.addAll(messages.subList(position + 1, position + 1 + afterKeep))
            }
            Logger.withTag("VideoListParam")
                    .info("Cutting data List: before:${messages.size}, after:${list.size}, before current:$beforeKeep, after current:$afterKeep")
            messages = list
            // Position is recomputed because the list was rebuilt; if message 0 is the current one
            // it appears once and indexOf picks index 0.
            position = messages.indexOf(currentMsg)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        trimMessages()
        dest.writeInt(position)
        dest.writeParcelable(rect, flags)
        dest.writeFloat(aspectRatio)
        dest.writeBundle(topicExtras)
        dest.writeList(messages as MutableList<Any?>)
        val hasParameter = attachment != null
        // The presence byte lets the reader skip the string when there is no attachment.
        dest.writeByte((if (hasParameter) 1 else 0).toByte())
        if (hasParameter) {
            dest.writeString(JsonUtil.toJson(attachment!!))
        }
    }

    companion object CREATOR : Parcelable.Creator<VideoListParam> {
        override fun createFromParcel(parcel: Parcel): VideoListParam {
            return VideoListParam(parcel)
        }

        override fun newArray(size: Int): Array<VideoListParam?> {
            return arrayOfNulls(size)
        }
    }
}
