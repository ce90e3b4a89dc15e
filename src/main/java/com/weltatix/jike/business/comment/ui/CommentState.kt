/*
 * Parcelable holder of a comment's selected and enabled flags, which default to false and true and
 * are set only through the constructors. Each flag is written to the parcel as one byte, selected
 * first. The Parcel constructor reads them back in the same order, so the writer and the reader
 * must change together.
 */
package com.weltatix.jike.business.comment.ui

import android.os.Parcel
import android.os.Parcelable
import com.weltatix.jike.core.domain.DomainEntity

class CommentState : DomainEntity {

    var selected = false
        private set
    var enabled = true
        private set

    constructor()

    constructor(selected: Boolean, enabled: Boolean) {
        this.selected = selected
        this.enabled = enabled
    }

    constructor(`in`: Parcel) {
        selected = `in`.readByte() != 0.toByte()
        enabled = `in`.readByte() != 0.toByte()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByte(if (selected) 1.toByte() else 0.toByte())
        dest.writeByte(if (enabled) 1.toByte() else 0.toByte())
    }

    companion object CREATOR : Parcelable.Creator<CommentState> {

        override fun createFromParcel(source: Parcel): CommentState {
            return CommentState(source)
        }

        override fun newArray(size: Int): kotlin.Array<CommentState?> {
            return arrayOfNulls(size)
        }
    }

}
