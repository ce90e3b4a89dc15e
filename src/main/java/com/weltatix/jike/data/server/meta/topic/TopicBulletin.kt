package com.weltatix.jike.data.server.meta.topic

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.weltatix.jike.core.domain.DomainEntity

@Keep
class TopicBulletin(var content: String = "", var link: String = "") : DomainEntity {

    private constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(content)
        parcel.writeString(link)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TopicBulletin> {
            override fun createFromParcel(parcel: Parcel) = TopicBulletin(parcel)

            override fun newArray(size: Int): Array<TopicBulletin?> = arrayOfNulls(size)
        }
    }
}
