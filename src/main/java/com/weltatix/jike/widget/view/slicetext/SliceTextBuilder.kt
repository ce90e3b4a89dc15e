/*
 * Builds a two-slice spannable: a tinted icon on placeholder text and a colored label, both wired
 * to the same click block. The properties are read only when createSlices runs, so set them before
 * calling build.
 */
package com.weltatix.jike.widget.view.slicetext

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.View
import androidx.annotation.ColorRes
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.util.DrawableUtils
import com.weltatix.jike.widget.view.slicetext.SliceTextHelper.Companion.toSpannable
import io.belvinor.jellow.R
import com.weltatix.jike.widget.view.slicetext.span.ColorClickSpan
import com.weltatix.jike.widget.view.slicetext.span.DrawableClickSpan
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color

class SliceTextBuilder(
    private val iconRes: Int
) {

    var context: Context = ServiceHub.getApplication()
    /**
     * This default is computed once, from the default application context; assigning context later
     * does not recompute it.
     */
    var iconSize: Int = context.dip(16)
    @ColorRes
    var linkColor: Int = R.color.jike_dark_blue
    var clickBlock: (View) -> Unit = {}

    // Callers that set the click block in a builder chain.
    @JvmName("applyClickBlock")
    fun setClickBlock(block: (View) -> Unit) {
        clickBlock = block
    }

    /**
     * Resolves linkColor on each call and uses that one value to tint the icon and to color the
     * label, so the two always match. Both spans capture clickBlock as it is at call time.
     */
    fun createSlices(): List<TextSlice> {
        val color = context.color(linkColor)
        val drawable = DrawableUtils.getTintedDrawable(context, iconRes, color)
        drawable.setBounds(0, 0, iconSize, iconSize)
        return listOf(
            TextSlice("\\uFEFF", DrawableClickSpan(drawable, clickBlock)),
            TextSlice(" 查看图片", ColorClickSpan(color, clickBlock, false))
        )
    }

    fun build(): SpannableStringBuilder {
        return createSlices().toSpannable()
    }


}
