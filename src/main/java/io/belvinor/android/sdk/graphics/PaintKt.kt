/*
 * Sets alpha from a fraction, truncating, so 0.5 gives 127.
 */
package io.belvinor.android.sdk.graphics

import android.graphics.Paint

@Suppress("UNUSED")
fun Paint.setAlpha(fraction: Float) {
    alpha = (255 * fraction).toInt()
}
