package com.weltatix.jike.data.server.meta.user

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.weltatix.jike.core.domain.DomainEntity

@Keep
class ProfileVisitInfo() : DomainEntity {
    var todayCount: Int = 0
    var latestVisitor: User? = null

    constructor(parcel: Parcel) : this() {
        todayCount = parcel.readInt()
        latestVisitor = parcel.readParcelable(User::class.java.classLoader)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(todayCount)
        dest.writeParcelable(latestVisitor, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ProfileVisitInfo> {
            override fun createFromParcel(parcel: Parcel) = ProfileVisitInfo(parcel)

            override fun newArray(size: Int): Array<ProfileVisitInfo?> = arrayOfNulls(size)
        }
    }
}
