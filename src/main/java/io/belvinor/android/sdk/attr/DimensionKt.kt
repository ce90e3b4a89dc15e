/*
 * Converts dp and sp values to pixels with the display density, and the View and Fragment
 * overloads delegate to the Context ones.
 */
@file:JvmName("DimensionKt")

package io.belvinor.android.sdk.attr

import android.content.Context
import android.view.View
import androidx.annotation.DimenRes
import androidx.fragment.app.Fragment
import kotlin.math.roundToInt

fun Context.dip(dip: Int): Int {
    return (dip * resources.displayMetrics.density).roundToInt()
}

fun Context.dip(dip: Float): Int {
    return (dip * resources.displayMetrics.density).roundToInt()
}

fun Context.sp(sp: Int): Int {
    // Truncates instead of rounding, so 13 sp at scaledDensity 1.5 is 19.5 and gives 19.
    return (sp * resources.displayMetrics.scaledDensity).toInt()
}

fun Context.dimen(@DimenRes resId: Int): Int = resources.getDimensionPixelSize(resId)

fun View.dip(dip: Int): Int = context.dip(dip)

fun View.dip(dip: Float): Int = context.dip(dip)

/**
 * activity!! throws when the fragment has no activity.
 */
fun Fragment.dip(dip: Int): Int = activity!!.dip(dip)
