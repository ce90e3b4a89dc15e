/*
 * Describes a picked video (file and cover paths, dimensions, duration in microseconds and a mute
 * flag) and makes it parcelable. Parceling writes and reads the fields in one fixed order.
 * Equality and hashing cover every field except mute. One shared empty instance is reachable under
 * two names.
 */
package com.weltatix.jike.business.personalupdate.domain

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.weltatix.jike.core.domain.DomainEntity

@Keep
class VideoMeta(val path: String,
                val coverPath: String,
                val width: Int,
                val height: Int,
                val durationUs: Long,
                val mute: Boolean) : DomainEntity {

    /**
     * Reads fields in writeToParcel's order; a null path string throws here.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readLong(),
            parcel.readByte() != 0.toByte()) {
    }

    override fun writeToParcel(dest: Parcel, i: Int) {
        dest.writeString(path)
        dest.writeString(coverPath)
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeLong(durationUs)
        dest.writeByte((if (mute) 1 else 0).toByte())
    }

    /**
     * mute is left out, so SendingVideo.updateVideo treats a meta differing only in mute as the
     * same video and keeps its compressed output.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as VideoMeta

        if (path != other.path) return false
        if (coverPath != other.coverPath) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (durationUs != other.durationUs) return false

        return true
    }

    /**
     * Uses the same fields as equals, so equal metas hash alike.
     */
    override fun hashCode(): Int {
        var result = path.hashCode()
        result = 31 * result + coverPath.hashCode()
        result = 31 * result + width
        result = 31 * result + height
        result = 31 * result + durationUs.hashCode()
        return result
    }

    /**
     * Holds the single shared empty instance.
     */
    object EmptyHolder{
        private val empty = VideoMeta("", "", 0, 0, 0L, false)
        fun getEmpty() = empty
    }

    // The name the video presenter reads the empty instance under.
    object Const {
        val NONE: VideoMeta
            get() = EmptyHolder.getEmpty()
    }

    companion object {
        @JvmField val CREATOR = VideoMetaCreator()

        // The create-post presenter's name for the empty instance.
        val EMPTY: VideoMeta
            get() = EmptyHolder.getEmpty()
    }

    class VideoMetaCreator : Parcelable.Creator<VideoMeta> {
        override fun createFromParcel(parcel: Parcel): VideoMeta {
            return parseMeta(parcel)
        }

        override fun newArray(size: Int): Array<VideoMeta?> {
            return newMetaArray(size)
        }

        fun parseMeta(source: Parcel): VideoMeta {
            return VideoMeta(source)
        }

        fun newMetaArray(i: Int): Array<VideoMeta?> {
            return arrayOfNulls(i)
        }

    }
}
