/*
 * Shorthand lookups of colors, pixel sizes, string arrays and drawables from a Context, using
 * ContextCompat for colors and drawables.
 */
@file:JvmName("ResourcesKt")

package io.belvinor.android.sdk.attr

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ArrayRes
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

fun Context.color(@ColorRes resId: Int): Int {
    return ContextCompat.getColor(this, resId)
}

fun Context.dimensionPixelSize(@DimenRes resId: Int): Int {
    // getDimensionPixelSize rounds to whole pixels, and any nonzero size gives at least one pixel.
    return resources.getDimensionPixelSize(resId)
}

fun Context.stringArray(@ArrayRes id: Int): Array<String> {
    return resources.getStringArray(id)
}

fun Context.drawable(@DrawableRes resId: Int): Drawable? {
    return ContextCompat.getDrawable(this, resId)
}
