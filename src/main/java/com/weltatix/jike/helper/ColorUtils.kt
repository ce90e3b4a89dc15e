package com.weltatix.jike.helper

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import com.weltatix.jike.core.ServiceHub
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R
import java.util.Locale
import kotlin.math.abs

object ColorUtils {

    private val PALETTE = intArrayOf(
            0xFFE57373.toInt(), 0xFFF06292.toInt(), 0xFFBA68C8.toInt(), 0xFF9575CD.toInt(),
            0xFF7986CB.toInt(), 0xFF64B5F6.toInt(), 0xFF4FC3F7.toInt(), 0xFF4DB6AC.toInt(),
            0xFF81C784.toInt(), 0xFFFFB74D.toInt(), 0xFFFF8A65.toInt(), 0xFFA1887F.toInt()
    )

    /**
     * One colour of a fixed palette, picked by the seed: the same seed always gives the same colour.
     */
    @JvmStatic
    @ColorInt
    fun randomColor(seed: Int): Int = PALETTE[abs(seed % PALETTE.size)]

    /**
     * The colour resource as "#RRGGBB" (alpha dropped), for colour markup in html text.
     */
    @JvmStatic
    fun toHexColor(@ColorRes colorRes: Int): String {
        val color = ServiceHub.application.color(colorRes)
        return String.format(Locale.US, "#%02X%02X%02X", Color.red(color), Color.green(color), Color.blue(color))
    }

    /**
     * The colorPrimary of the context's theme, or 0 when the theme sets none.
     */
    @JvmStatic
    @ColorInt
    fun getThemePrimaryColor(context: Context): Int {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(R.attr.colorPrimary, value, true)) value.data else 0
    }
}
