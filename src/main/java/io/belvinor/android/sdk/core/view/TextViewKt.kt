/*
 * Replaces one compound drawable of a TextView while keeping the other three, and builds
 * StaticLayouts from the view's paint. The left, top and right helpers, in both Drawable and
 * resource forms, all end in setDrawable.
 */
package io.belvinor.android.sdk.core.view

import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import io.belvinor.android.sdk.attr.drawable

fun TextView.setDrawableLeft(drawable: Drawable?, size: Int? = null, padding: Int? = null) =
    setDrawable(drawable, Direction.LEFT, size, padding)

fun TextView.setDrawableLeft(@DrawableRes resId: Int, size: Int? = null, padding: Int? = null) =
    setDrawableLeft(context.drawable(resId), size, padding)

fun TextView.setDrawableTop(drawable: Drawable?, size: Int? = null, padding: Int? = null) =
    setDrawable(drawable, Direction.TOP, size, padding)

fun TextView.setDrawableTop(@DrawableRes resId: Int, size: Int? = null, padding: Int? = null) =
    setDrawableTop(context.drawable(resId), size, padding)

fun TextView.setDrawableRight(drawable: Drawable?, size: Int? = null, padding: Int? = null) =
    setDrawable(drawable, Direction.RIGHT, size, padding)

fun TextView.setDrawableRight(@DrawableRes resId: Int, size: Int? = null, padding: Int? = null) =
    setDrawableRight(context.drawable(resId), size, padding)

fun TextView.setDrawable(
    drawable: Drawable?,
    direction: Direction,
    size: Int?,
    padding: Int?
) {
    // Read before replacing so the untouched sides keep their current drawables; the array order
    // is left, top, right, bottom.
    val compoundDrawables = compoundDrawables
    // setCompoundDrawables uses bounds as given, so they must be set here: size 24 gives a 24x24
    // square, and null size falls back to the drawable's minimum width and height.
    drawable?.setBounds(0, 0, size ?: drawable.minimumWidth, size ?: drawable.minimumHeight)
    setCompoundDrawables(
        if (direction == Direction.LEFT) drawable else compoundDrawables[0],
        if (direction == Direction.TOP) drawable else compoundDrawables[1],
        if (direction == Direction.RIGHT) drawable else compoundDrawables[2],
        if (direction == Direction.BOTTOM) drawable else compoundDrawables[3]
    )
    // Null padding leaves the existing compound drawable padding unchanged.
    padding?.let {
        compoundDrawablePadding = it
    }
}

fun TextView.createStaticLayout(
    source: CharSequence,
    width: Int? = null
): StaticLayout {
    // Without an explicit width this uses the view's current width, which is 0 before the view is
    // laid out.
    val finalWidth = width ?: getWidth()
    // From API 23 the builder is used with its defaults, so unlike the constructor below it does
    // not pick up the view's line spacing or font padding settings.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        StaticLayout.Builder.obtain(source, 0, source.length, paint, finalWidth).build()
    } else {
        StaticLayout(
            source, paint, finalWidth,
            Layout.Alignment.ALIGN_NORMAL,
            lineSpacingMultiplier, lineSpacingExtra,
            includeFontPadding
        )
    }
}
