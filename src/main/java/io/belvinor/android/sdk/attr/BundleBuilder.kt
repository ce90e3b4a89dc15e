/*
 * Bundle helpers: bundleOf maps each pair to the Bundle put method for its runtime type,
 * withArguments makes that Bundle a fragment's arguments, and startServiceCompat starts a service.
 * The JvmName makes Java callers see these as static methods of BundleBuilder.
 */
@file:JvmName("BundleBuilder")

package io.belvinor.android.sdk.attr

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import java.io.Serializable

/**
 * Each value goes in under the type it has at run time; a type a Bundle cannot hold throws.
 */
fun bundleOf(vararg pairs: Pair<String, Any?>): Bundle {
    // Sized for the number of pairs; a repeated key keeps the last value.
    val bundle = Bundle(pairs.size)
    for ((key, value) in pairs) {
        // The first matching branch wins: a String goes in as CharSequence, a Parcelable that is
        // also Serializable goes in as Parcelable, and Serializable comes last, taking for example
        // an ArrayList or an object array.
        when (value) {
            // A null value is stored as a null String, so the key is present and getString returns
            // null.
            null -> bundle.putString(key, null)
            is Boolean -> bundle.putBoolean(key, value)
            is Byte -> bundle.putByte(key, value)
            is Char -> bundle.putChar(key, value)
            is Double -> bundle.putDouble(key, value)
            is Float -> bundle.putFloat(key, value)
            is Int -> bundle.putInt(key, value)
            is Long -> bundle.putLong(key, value)
            is Short -> bundle.putShort(key, value)
            is Bundle -> bundle.putBundle(key, value)
            is CharSequence -> bundle.putCharSequence(key, value)
            is Parcelable -> bundle.putParcelable(key, value)
            is BooleanArray -> bundle.putBooleanArray(key, value)
            is ByteArray -> bundle.putByteArray(key, value)
            is CharArray -> bundle.putCharArray(key, value)
            is DoubleArray -> bundle.putDoubleArray(key, value)
            is FloatArray -> bundle.putFloatArray(key, value)
            is IntArray -> bundle.putIntArray(key, value)
            is LongArray -> bundle.putLongArray(key, value)
            is ShortArray -> bundle.putShortArray(key, value)
            is Serializable -> bundle.putSerializable(key, value)
            else -> throw IllegalArgumentException("Illegal value type ${value.javaClass.name} for key \"$key\"")
        }
    }
    return bundle
}

/**
 * Sets the fragment's arguments to the given pairs and returns the fragment.
 */
fun <T : Fragment> T.withArguments(vararg pairs: Pair<String, Any?>): T {
    // Replaces any arguments the fragment had.
    arguments = bundleOf(*pairs)
    return this
}

/**
 * The services started here never call startForeground, so a plain start is used on every API
 * level.
 */
fun Context.startServiceCompat(intent: Intent) {
    startService(intent)
}
