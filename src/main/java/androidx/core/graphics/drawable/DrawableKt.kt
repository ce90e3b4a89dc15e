/*
 * Renders a drawable into a fresh bitmap. The bounds are saved, set to fill the bitmap for the
 * draw, then put back, so the drawable's own layout is unchanged after the call.
 */
package androidx.core.graphics.drawable

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable

/**
 * In-tree stand-in for core-ktx's Drawable.toBitmap (core-ktx is not a dependency): draws the
 * drawable into a new bitmap of the given size. The drawable's bounds are restored afterwards.
 */
fun Drawable.toBitmap(
        width: Int = intrinsicWidth,
        height: Int = intrinsicHeight,
        config: Bitmap.Config? = null
): Bitmap {
    val oldBounds = copyBounds()
    // With the default sizes, a drawable with no intrinsic size passes -1 here, and
    // Bitmap.createBitmap rejects non-positive sizes with IllegalArgumentException.
    val bitmap = Bitmap.createBitmap(width, height, config ?: Bitmap.Config.ARGB_8888)
    setBounds(0, 0, width, height)
    draw(Canvas(bitmap))
    bounds = oldBounds
    return bitmap
}
