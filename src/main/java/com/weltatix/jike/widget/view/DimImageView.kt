/*
 * Tints the image with a colour taken from XML when the app is not in night mode. The tint is
 * applied during init, again when the night theme refreshes, and when setDimEnabled changes the
 * flag. Because it extends RatioImageView, it also keeps that class's width-to-height ratio.
 */
package com.weltatix.jike.widget.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import com.weltatix.jike.core.night.NightHelper
import io.belvinor.jellow.R
import io.belvinor.android.sdk.attr.useAttrs

open class DimImageView
@JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RatioImageView(context, attrs, defStyleAttr) {

    private var dimColor: Int = 0
    private var dimEnabled: Boolean = true

    init {
        initAttributes(attrs)
    }

    private fun initAttributes(attrs: AttributeSet?) {
        if (isInEditMode) {
            return
        }

        this.useAttrs(attrs, R.styleable.DimImageView) {
            dimColor = getColor(R.styleable.DimImageView_dim_color, Color.TRANSPARENT)
        }

        updateColorFilter()
    }

    override fun refreshNightTheme() {
        super.refreshNightTheme()
        updateColorFilter()
    }

    // Only an actual change calls updateColorFilter, so repeated calls with the same value do no
    // work.
    fun setDimEnabled(dimEnabled: Boolean) {
        if (this.dimEnabled != dimEnabled) {
            this.dimEnabled = dimEnabled
            updateColorFilter()
        }
    }

    // Changes the filter only outside night mode. Enabled with a non-transparent dimColor applies
    // that colour; disabled clears the filter; enabled with a transparent dimColor leaves the
    // filter as it is.
    private fun updateColorFilter() {
        if (!NightHelper.isNightMode(context)) {
            if (dimEnabled) {
                if (dimColor != Color.TRANSPARENT) {
                    setColorFilter(dimColor)
                }
            } else {
                clearColorFilter()
            }
        }
    }
}
