package com.weltatix.jike.data.server.meta.user

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.weltatix.jike.core.domain.DomainEntity

@Keep
class TopicRole() : DomainEntity {
    var role: String = ""
    var picUrl: String = ""
    var url: String = ""
    var text: String = ""

    constructor(parcel: Parcel) : this() {
        role = parcel.readString() ?: ""
        picUrl = parcel.readString() ?: ""
        url = parcel.readString() ?: ""
        text = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(role)
        parcel.writeString(picUrl)
        parcel.writeString(url)
        parcel.writeString(text)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TopicRole> {
            override fun createFromParcel(parcel: Parcel) = TopicRole(parcel)

            override fun newArray(size: Int): Array<TopicRole?> = arrayOfNulls(size)
        }
    }
}
