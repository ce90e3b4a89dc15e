/*
 * Holds the texts and flags for a phone-binding screen and writes them to a Parcel so they can
 * travel between screens. Defaults come from string resources when the object is built. Title and
 * the analytics type can be changed through chaining setters. The other fields change only when a
 * parcel is read. The parcel constructor and writeToParcel must keep the same field order, or
 * fields would be read into the wrong properties.
 */
package com.weltatix.jike.business.login.ui

import android.os.Parcel
import android.os.Parcelable
import com.weltatix.jike.core.domain.DomainEntity
import com.weltatix.jike.core.util.ResUtil
import io.belvinor.jellow.R

class BindPhoneConfig() : DomainEntity {

    var title: String? = ResUtil.getString(R.string.bind_phone)
        private set
    var tip: String? = ResUtil.getString(R.string.bind_phone_tip)
        private set
    var isSkippable: Boolean = false
        private set
    var isEnabled: Boolean = true
        private set
    var confirmText: String? = ResUtil.getString(R.string.ok)
        private set
    private var saType: String? = null

    fun setTitle(title: String): BindPhoneConfig {
        this.title = title
        return this
    }

    fun setSaType(saType: String): BindPhoneConfig {
        this.saType = saType
        return this
    }

    /**
     * this() runs first, so the resource defaults are looked up and then overwritten in the order
     * writeToParcel writes them. A boolean travels as one byte, and any nonzero byte reads back as
     * true. Strings may come back null, which is why the fields are nullable.
     */
    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        tip = parcel.readString()
        isSkippable = parcel.readByte() != 0.toByte()
        isEnabled = parcel.readByte() != 0.toByte()
        confirmText = parcel.readString()
        saType = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(tip)
        dest.writeByte(if (isSkippable) 1 else 0)
        dest.writeByte(if (isEnabled) 1 else 0)
        dest.writeString(confirmText)
        dest.writeString(saType)
    }

    companion object CREATOR : Parcelable.Creator<BindPhoneConfig> {
        override fun createFromParcel(parcel: Parcel): BindPhoneConfig {
            return BindPhoneConfig(parcel)
        }

        override fun newArray(size: Int): Array<BindPhoneConfig?> {
            return arrayOfNulls(size)
        }
    }
}
