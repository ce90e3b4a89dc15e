package io.belvinor.android.sdk.parcel

import android.os.Parcel
import android.os.Parcelable

// Deep copy through a write/read round trip; null if the value read back is not a Parcelable.
fun <T : Parcelable> Parcelable.copy(): T? {
    val parcel = Parcel.obtain()
    parcel.writeValue(this)
    parcel.setDataPosition(0)
    // Reading resets to the start so the value just written is read back.
    val copy = parcel.readValue(javaClass.classLoader) as? Parcelable
    // Parcel goes back to the pool, so it must not be used after this.
    parcel.recycle()
    @Suppress("UNCHECKED_CAST")
    return copy as T?
}
