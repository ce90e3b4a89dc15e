/*
 * A parcelable text entry with an id and its text. Parent state is written first, then id and
 * text. The parcel constructor reads them back in exactly that order.
 */
package com.weltatix.jike.data.server.meta

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.weltatix.jike.core.domain.DomainEntity
import com.weltatix.jike.data.client.ClientItem

@Keep
class TextNeo : ClientItem, DomainEntity {
    var id: String = ""
    var text: String = ""

    constructor() : super()

    /**
     * The reads must mirror the order in writeToParcel, or the fields pick up each other's values.
     */
    constructor(parcel: Parcel) : super(parcel) {
        // A null string in the parcel becomes an empty string.
        id = parcel.readString() ?: ""
        text = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(id)
        parcel.writeString(text)
    }

    companion object CREATOR : Parcelable.Creator<TextNeo> {
        override fun createFromParcel(parcel: Parcel): TextNeo {
            return TextNeo(parcel)
        }

        override fun newArray(size: Int): Array<TextNeo?> {
            return arrayOfNulls(size)
        }
    }
}
