/*
 * Represents a playable card built from a server Message and made Parcelable.
 * MediaCardFactory.fromMessage copies the audio, the content and a new MediaParam. It then fills
 * the publisher name and picture from the topic for an OfficialMessage, or from the user for a
 * UserMessage. The Parcel constructor reads the fields in the same order that writeToParcel writes
 * them, and CREATOR is the companion Android uses to rebuild instances.
 */
package com.weltatix.jike.business.media.domain

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.Audio
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.meta.type.message.OfficialMessage
import com.weltatix.jike.data.server.meta.type.message.UserMessage
import com.weltatix.jike.data.server.meta.user.User

@Keep
class MediaCard() : ClientItem() {

    @JvmField
    var audio: Audio? = null // 表示该播放卡片为音频; 为空则从下面的参数中协商

    @JvmField
    var mediaParam: MediaParam? = null
    /**
     * Set only for a UserMessage, and null for official messages and any other type.
     */
    @JvmField
    var user: User? = null

    @JvmField
    var content: String? = null
    @JvmField
    var publisherInfo: String? = null

    /**
     * Holds the topic thumbnail or the user's avatar thumbnail. It stays null if that URL is
     * absent or if the message is of another type.
     */
    @JvmField
    var publisherPic: String? = null

    object MediaCardFactory {
        @JvmStatic
        fun fromMessage(message: Message): MediaCard {
            val mediaCard = MediaCard()
            mediaCard.audio = message.audio
            mediaCard.mediaParam = MediaParam(message)
            mediaCard.content = message.content

            if (message is OfficialMessage) {
                mediaCard.publisherPic = message.topic.preferThumbnailUrl()
                mediaCard.publisherInfo = message.topic.content
            } else if (message is UserMessage) {
                val user = message.user
                mediaCard.publisherInfo = user.screenName()
                mediaCard.user = user
                mediaCard.user?.avatarImage?.preferThumbnailUrl()?.apply {
                    mediaCard.publisherPic = this // 用户实际头像
                }
            }
            return mediaCard
        }
    }

    /**
     * The field order must match writeToParcel, because Parcel values are read by position.
     */
    protected constructor(`in`: Parcel) : this() {
        audio = `in`.readParcelable(Audio::class.java.classLoader)
        mediaParam = `in`.readParcelable(MediaParam::class.java.classLoader)
        user = `in`.readParcelable(User::class.java.classLoader)
        content = `in`.readString()
        publisherInfo = `in`.readString()
        publisherPic = `in`.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(audio, flags)
        dest.writeParcelable(mediaParam, flags)
        dest.writeParcelable(user, flags)
        dest.writeString(content)
        dest.writeString(publisherInfo)
        dest.writeString(publisherPic)
    }

    companion object CREATOR : Parcelable.Creator<MediaCard> {
        override fun createFromParcel(source: Parcel): MediaCard {
            return MediaCard(source)
        }

        override fun newArray(size: Int): Array<MediaCard?> {
            return arrayOfNulls(size)
        }
    }
}
