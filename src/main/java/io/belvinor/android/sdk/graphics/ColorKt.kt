package io.belvinor.android.sdk.graphics

import android.graphics.Color
import androidx.annotation.ColorInt

fun @receiver:ColorInt Int.withAlpha(alpha: Int): Int {
    // Replaces the top byte; 0x80 over 0xFF112233 gives 0x80112233.
    require(alpha in 0..255)
    return alpha shl 24 or (this and 0x00ffffff)
}

// A color counts as light when its weighted luminance darkness is below one half.
val @receiver:ColorInt Int.isLight: Boolean
    get() {
        val darkness =
            1 - (0.299 * Color.red(this) + 0.587 * Color.green(this) + 0.114 * Color.blue(this)) / 255
        // Pure white has darkness 0 and counts as light; pure black has 1.
        return darkness < 0.5
    }

fun Int.toOpaque(): Int {
    return withAlpha(255)
}
