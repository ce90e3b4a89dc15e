package com.weltatix.jike.data.server.meta.type.message

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
open class UgcMessage : UserMessage {
    constructor()
    protected constructor(source: Parcel) : super(source)

    fun recommendSubtitle(): String {
        val (text, type) = scrollingSubtitles.firstOrNull()?.let {
            it.text to it.type
        } ?: "" to ""

        return if (type.equals("RECOMMEND", ignoreCase = true)) {
            text
        } else {
            ""
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UgcMessage> {
            override fun createFromParcel(source: Parcel) = UgcMessage(source)
            override fun newArray(size: Int) = arrayOfNulls<UgcMessage>(size)
        }
    }
}
