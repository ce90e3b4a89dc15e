/*
 * Lets a caller read a TypedArray inside a lambda, taken from a view's XML attribute set or from a
 * style resource, and recycles it afterwards.
 */
package io.belvinor.android.sdk.attr

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import androidx.annotation.StyleRes

fun View.useAttrs(
    set: AttributeSet?,
    styleableRes: IntArray,
    block: TypedArray.() -> Unit
) {
    // A null attribute set returns early, so the block never runs.
    if (set == null) return
    val ta = context.obtainStyledAttributes(set, styleableRes)
    block(ta)
    // After recycle the array goes back to the pool, so ta must not be kept past block.
    ta.recycle()
}

fun Context.useAttrs(
    @StyleRes style: Int,
    styleableRes: IntArray,
    block: TypedArray.() -> Unit
) {
    val ta = obtainStyledAttributes(style, styleableRes)
    block(ta)
    ta.recycle()
}
