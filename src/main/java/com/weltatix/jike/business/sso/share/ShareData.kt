/*
 * Carries what a share needs, such as type, texts, thumbnail, pictures, link, message or topic,
 * plus two stores of extras. ShareDataBuilder collects the fields and a Bundle of tracking extras
 * (content type, page name, content id, values taken from a ClientItem). Its build method copies
 * them into a new instance, which callers read or turn into a tracking map. The object travels as
 * a Parcelable, so writeToParcel and the Parcel constructor must keep the same field order. The
 * second store, extraMap, holds arbitrary objects and is not parcelled.
 */
package com.weltatix.jike.business.sso.share

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.weltatix.jike.core.domain.DomainEntity
import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.client.ability.Subtitled
import com.weltatix.jike.data.client.ability.VideoContent
import com.weltatix.jike.data.client.ability.event.EventPropertyHolder
import com.weltatix.jike.data.client.ability.event.EventSource
import com.weltatix.jike.data.server.meta.Audio
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.global.ImageUrlBuilder
import com.weltatix.jike.video.ui.VideoPlayerManager
import io.belvinor.android.sdk.collection.replace

class ShareData private constructor() : DomainEntity {
    lateinit var type: String
    var mediaType: String? = null
    var contentId: String? = null
    var title: String? = null
    var momentTitle: String? = null
    var content: String? = null
    var weiboContent: String? = null
    var audio: Audio? = null
    @JvmField
    var thumbUrl: String = shareImageTag
    var shareStyle: Int? = null
    var pictures = arrayListOf<String>()
    var linkUrl: String? = null
    private var customTitle: String? = null
    var message: Message? = null
    var topic: Topic? = null

    /**
     * Tracking extras; parcelled, and copied key by key into toTrackingMap.
     */
    private var extras = Bundle()

    /**
     * In memory only: the parcel code neither writes nor reads it, so after a round trip getExtra
     * returns each default and toTrackingMap reports share_page.
     */
    @Transient
    private val extraMap = hashMapOf<String, Any>()

    constructor(`in`: Parcel) : this() {
        // Reads must match writeToParcel field by field in the same order; the !! throws if the
        // type read back is null.
        this.type = `in`.readString()!!
        this.mediaType = `in`.readString()
        this.contentId = `in`.readString()
        this.title = `in`.readString()
        this.momentTitle = `in`.readString()
        this.content = `in`.readString()
        this.weiboContent = `in`.readString()
        this.audio = `in`.readParcelable<Audio>(Audio::class.java.classLoader)
        this.thumbUrl = `in`.readString()!!
        // A written 0 stands for null, so a style of 5 round-trips as 5, while 0 and null both
        // come back as null.
        this.shareStyle = `in`.readInt().takeIf { it != 0 }
        // A null list on the parcel leaves pictures empty rather than null.
        this.pictures = ArrayList<String>().apply { `in`.createStringArrayList()?.let { this.addAll(it) } }
        this.linkUrl = `in`.readString()
        this.customTitle = `in`.readString()
        this.message = `in`.readParcelable<Message>(Message::class.java.classLoader)
        this.topic = `in`.readParcelable<Topic>(Topic::class.java.classLoader)
        // A null bundle keeps the empty Bundle created with the instance.
        `in`.readBundle(ShareData::class.java.classLoader)?.also {
            this.extras = it
        }
    }

    /**
     * Exact, case-sensitive match against the fixed list: REPOST_CARD is a card type, REPOST is
     * not.
     */
    fun isCardType(): Boolean = CARD_TYPES.contains(this.type)


    fun isMessageType(): Boolean = MESSAGE_TYPES.contains(this.type)

    /**
     * Prefers the custom title, which build fills from the builder's linkUrl; if it is null or
     * empty, falls back to linkUrl, which holds the builder's targetUrl. With custom title "a" and
     * link "b" the result is "a"; with custom title null it is "b".
     */
    fun getDisplayTitle(): String? {
        return this.customTitle?.takeIf { it.isNotEmpty() } ?: this.linkUrl
    }

    /**
     * Returns the live Bundle, so a caller's changes show up in later parcels and tracking maps.
     */
    fun getExtrasBundle(): Bundle = extras

    fun putExtraString(key: String, value: String) {
        // Only adds when the key is absent; an existing value, including one set through the
        // builder, is kept.
        extras.takeUnless { it.containsKey(key) }?.putString(key, value)
    }

    fun toTrackingMap(method: String): Map<String, Any> {
        val property = hashMapOf<String, Any>()
        extras.keySet().forEach { key ->
            extras.get(key)?.let { value -> property.put(key, value) }
        }
        // Only WeChat sessions that carry a mini program holder count as mini program shares
        val shareType = if ("WeChatSession" == method && extraMap.containsKey("option_mini_program_share_holder_observable")) "mini_program" else "share_page"
        // Set after the copy, so it replaces any share_type key that extras already held.
        property["share_type"] = shareType
        return property
    }

    fun <T> getExtra(key: String, defaultValue: T): T {
        // The cast is unchecked under erasure, so a stored value of another type fails where the
        // caller uses it rather than here; an absent key gives defaultValue.
        this.extraMap[key]?.let { it as T }?.also { return it }
        return defaultValue
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Write order mirrors the Parcel constructor; changing one side requires the same change
        // on the other.
        dest.writeString(this.type)
        dest.writeString(this.mediaType)
        dest.writeString(this.contentId)
        dest.writeString(this.title)
        dest.writeString(this.momentTitle)
        dest.writeString(this.content)
        dest.writeString(this.weiboContent)
        dest.writeParcelable(this.audio, flags)
        dest.writeString(this.thumbUrl)
        // Null is written as 0, the marker the reader maps back to null.
        dest.writeInt(this.shareStyle ?: 0)
        dest.writeStringList(this.pictures)
        dest.writeString(this.linkUrl)
        dest.writeString(this.customTitle)
        dest.writeParcelable(this.message, flags)
        dest.writeParcelable(this.topic, flags)
        dest.writeBundle(this.extras)
    }

    /**
     * Mutable collector whose with-methods return the builder for chaining; several also write
     * tracking keys into its extras, which build copies into the result.
     */
    class ShareDataBuilder {
        private var mediaType: String? = null
        private var contentId: String = ""
        private var title: String? = null
        private var momentTitle: String? = null
        private var content: String? = null
        private var audio: Audio? = null
        private var weiboContent: String? = null
        private var thumbUrl: String = CREATOR.shareImageTag
        private var shareStyle: Int? = null
        private var targetUrl: String? = null
        private var linkUrl: String? = null
        private var message: Message? = null
        private var topic: Topic? = null
        private val pictures = arrayListOf<String>()
        private val extras = Bundle()
        private val extraMap = hashMapOf<String, Any>()

        private val type: String

        constructor(type: String) : this(null, type)

        /**
         * Caller extras are copied first and content_type is written after, so it replaces any
         * content_type they carried.
         */
        constructor(extras: Bundle?, type: String) {
            if (extras != null) {
                this.extras.putAll(extras)
            }
            this.extras.putString("content_type", type)
            this.type = type
        }

        fun withPageName(pageName: String) = this.apply {
            // An empty page name is ignored, leaving any earlier value in place.
            pageName.takeIf { it.isNotEmpty() }?.also { this.extras.putString("page_name", it) }
        }

        fun withContentId(id: String): ShareDataBuilder {
            this.contentId = id
            // The id is kept both as a field and as the content_id tracking extra.
            this.extras.putString("content_id", this.contentId)
            return this
        }

        fun withMediaType(mediaType: String): ShareDataBuilder {
            this.mediaType = mediaType
            return this
        }

        fun withTitle(title: String): ShareDataBuilder {
            this.title = title
            return this
        }

        fun withMomentTitle(momentTitle: String): ShareDataBuilder {
            this.momentTitle = momentTitle
            return this
        }

        fun withContent(content: String): ShareDataBuilder {
            this.content = content
            return this
        }

        fun withAudio(audio: Audio): ShareDataBuilder {
            this.audio = audio
            return this
        }

        fun withWeiboContent(weiboContent: String): ShareDataBuilder {
            this.weiboContent = weiboContent
            return this
        }

        fun withThumbUrl(thumbUrl: String): ShareDataBuilder {
            // An empty URL is ignored, so the current thumbnail stays.
            if (thumbUrl.isNotEmpty()) {
                this.thumbUrl = thumbUrl
            }
            return this
        }

        // Replaces the thumbnail only while it is still the default share image
        fun withThumbUrlIfDefault(thumbUrl: String): ShareDataBuilder {
            // Once a non-default thumbnail is set, later calls do nothing: setting A and then
            // calling this with B keeps A.
            if (CREATOR.shareImageTag == this.thumbUrl) {
                withThumbUrl(thumbUrl)
            }
            return this
        }

        fun withShareStyle(shareStyle: Int): ShareDataBuilder {
            this.shareStyle = shareStyle
            return this
        }

        fun withTargetUrl(targetUrl: String): ShareDataBuilder {
            this.targetUrl = targetUrl
            return this
        }

        fun withLinkUrl(linkUrl: String): ShareDataBuilder {
            this.linkUrl = linkUrl
            return this
        }

        fun withPictures(pictures: List<String>?): ShareDataBuilder {
            // A null list leaves the current pictures untouched.
            pictures?.also { this.pictures.replace(it) }
            return this
        }

        fun withMessage(message: Message): ShareDataBuilder {
            this.message = message
            return this
        }

        fun withTopic(topic: Topic): ShareDataBuilder {
            this.topic = topic
            return this
        }

        /**
         * Later writes win: page_name from the item replaces one set earlier by withPageName. The
         * item's eventBundle is applied last, so its keys override subtitle, page_name, auto_play
         * and the event properties.
         */
        fun withNeoData(neo: ClientItem): ShareDataBuilder {
            (neo as? Subtitled)?.subtitle()?.takeIf { it.isNotEmpty() }?.let {
                extras.putString("subtitle", it)
            }
            (neo as? EventPropertyHolder)?.also {
                val eventProperties = it.eventProperties()
                eventProperties?.entries?.forEach {
                    val key = it.key
                    val value = it.value
                    // Only String and these primitive types reach the Bundle; values of any other
                    // type, and null values, are skipped.
                    when (value) {
                        is String -> this.extras.putString(key, value)
                        is Boolean -> this.extras.putBoolean(key, value)
                        is Short -> this.extras.putShort(key, value)
                        is Int -> this.extras.putInt(key, value)
                        is Long -> this.extras.putLong(key, value)
                        is Float -> this.extras.putFloat(key, value)
                        is Double -> this.extras.putDouble(key, value)
                    }
                }
            }
            (neo as? VideoContent)?.let {
                // Items without a video get no auto_play key at all.
                if (null == it.getVideo()) null else it
            }?.also {
                val isVideoHost = it.takeIf { VideoPlayerManager.getInstance().isPlayingHost(it) }
                // True only while the player manager reports this item as its playing host.
                this.extras.putBoolean("auto_play", isVideoHost != null)
            }
            neo.sourcePageName().takeIf { it.isNotEmpty() }?.also {
                this.extras.putString("page_name", it)
            }
            neo.getReadTrackInfo()?.let {
                this.extras.putString("readTrackInfo", JsonUtil.toJson(it))
            }
            (neo as? EventSource)?.eventBundle?.also {
                this.extras.putAll(it)
            }
            return this
        }


        fun withExtra(key: String, value: Any?): ShareDataBuilder {
            // Null values are dropped, so they cannot clear an earlier value stored under the same
            // key.
            value?.also {
                this.extraMap.put(key, it)
            }
            return this
        }

        fun build(): ShareData {
            // The target URL becomes the link URL, the link URL becomes the custom title
            val self = ShareData().apply {
                type = this@ShareDataBuilder.type
                mediaType = this@ShareDataBuilder.mediaType
                contentId = this@ShareDataBuilder.contentId
                title = this@ShareDataBuilder.title
                momentTitle = this@ShareDataBuilder.momentTitle
                content = this@ShareDataBuilder.content
                audio = this@ShareDataBuilder.audio
                weiboContent = this@ShareDataBuilder.weiboContent
                thumbUrl = this@ShareDataBuilder.thumbUrl
                shareStyle = this@ShareDataBuilder.shareStyle
                linkUrl = this@ShareDataBuilder.targetUrl
                customTitle = this@ShareDataBuilder.linkUrl
                pictures = this@ShareDataBuilder.pictures
                message = this@ShareDataBuilder.message
                topic = this@ShareDataBuilder.topic
                // Entries are copied into the new instance's own Bundle and map, so later changes
                // to the builder's extras do not reach it.
                this.extras.putAll(this@ShareDataBuilder.extras)
                this.extraMap.putAll(this@ShareDataBuilder.extraMap)
            }
            return self
        }
    }

    companion object CREATOR : Parcelable.Creator<ShareData> {
        /**
         * Computed once when the companion initializes; it is the default thumbnail for both
         * ShareData and its builder.
         */
        val shareImageTag = ImageUrlBuilder.buildImageUrl("share_image_new")
        private val CARD_TYPES = arrayOf("OFFICIAL_MESSAGE_CARD", "ORIGINAL_POST_CARD", "REPOST_CARD", "TOPIC_CARD", "COMMENT_CARD", "PROFILE_CARD", "QUESTION_CARD", "ANSWER_CARD", "CALENDAR_CARD", "GROUP_CHAT")
        private val MESSAGE_TYPES = arrayOf("OFFICIAL_MESSAGE", "ORIGINAL_POST", "REPOST", "QUESTION", "ANSWER")

        /**
         * Rebuilds an instance through the Parcel constructor; the companion named CREATOR is what
         * Parcelable lookup expects.
         */
        override fun createFromParcel(source: Parcel): ShareData = ShareData(source)

        override fun newArray(size: Int): Array<ShareData?> = arrayOfNulls(size)

        /**
         * Same as ShareDataBuilder(type), with no initial extras.
         */
        fun newBuilder(type: String): ShareData.ShareDataBuilder {
            return ShareData.ShareDataBuilder(type)
        }
    }
}
