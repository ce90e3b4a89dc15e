/*
 * Tints drawables with a color and applies a tinted copy to a progress bar's indeterminate
 * drawable. tintDrawable is the shared step. It mutates the drawable first, so the tint does not
 * reach other drawables that share its state. For layered drawables it recolors only the progress
 * layer.
 */
package com.weltatix.jike.core.util

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.widget.ProgressBar
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

object DrawableUtils {
    @JvmStatic
    fun getTintedDrawable(context: Context, @DrawableRes drawableRes: Int, color: Int): Drawable {
        return tintDrawable(ContextCompat.getDrawable(context, drawableRes)!!, color)!!
    }

    @JvmStatic
    fun tintDrawable(drawable: Drawable?, color: Int): Drawable? {
        val dr = drawable?.mutate()
        if (dr != null) {
            // For a layer drawable, only the layer with the progress id gets tinted, using
            // SRC_OVER; if there is no such layer, nothing is tinted.
            if (dr is LayerDrawable) {
                val progressDrawable = dr.findDrawableByLayerId(android.R.id.progress)
                if (progressDrawable != null) {
                    DrawableCompat.setTint(progressDrawable, color)
                    DrawableCompat.setTintMode(progressDrawable, PorterDuff.Mode.SRC_OVER)
                }

            } else {
                val wrapDr = DrawableCompat.wrap(dr)
                DrawableCompat.setTint(wrapDr, color)
                DrawableCompat.setTintMode(wrapDr, PorterDuff.Mode.SRC_ATOP)
            }
        }
        // Returns the mutated drawable itself, or null when the input was null.
        return dr
    }

    @JvmStatic

    fun tintProgressBar(view: View, color: Int) {
        if (view is ProgressBar) {
            val indeterminateDrawable = view.indeterminateDrawable
            // A new instance is made from the constant state so the tint applies to a separate
            // copy; if there is no constant state, the bar is left unchanged.
            val mutableDrawable = indeterminateDrawable?.constantState?.newDrawable()

            if (mutableDrawable != null) {
                view.indeterminateDrawable = tintDrawable(mutableDrawable, color)
            }
        }
    }

}
