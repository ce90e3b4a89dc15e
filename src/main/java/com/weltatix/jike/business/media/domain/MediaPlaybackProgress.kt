/*
 * Holds a playback position and duration as a Parcelable entity and exposes their ratio as
 * progress.
 */
package com.weltatix.jike.business.media.domain

import android.os.Parcel
import android.os.Parcelable
import com.weltatix.jike.core.domain.DomainEntity

open class MediaPlaybackProgress : DomainEntity {
    var position: Long = 0
    var duration: Long = 0

    val progress: Float
        get() {
        // Uses float division, so position 30000 against duration 120000 gives 0.25. A zero
        // duration yields NaN or Infinity instead of an error.
        return position.toFloat() / duration
    }

    constructor()

    protected constructor(`in`: Parcel) {
        // The read order must match writeToParcel.
        position = `in`.readLong()
        duration = `in`.readLong()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(position)
        dest.writeLong(duration)
    }

    companion object CREATOR : Parcelable.Creator<MediaPlaybackProgress> {
        override fun createFromParcel(source: Parcel): MediaPlaybackProgress {
            return MediaPlaybackProgress(source)
        }

        override fun newArray(size: Int): Array<MediaPlaybackProgress?> {
            return arrayOfNulls(size)
        }
    }
}
