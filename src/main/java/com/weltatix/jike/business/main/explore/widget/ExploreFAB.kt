/*
 * Image button that greys itself out while disabled. Both setEnabled and night-mode changes call
 * updateTint. When enabled it clears the colour filter. When disabled it applies light_gray_cc,
 * resolved from the current context.
 */
package com.weltatix.jike.business.main.explore.widget

import android.content.Context
import android.util.AttributeSet
import com.weltatix.jike.core.click.view.DaImageView
import com.weltatix.jike.core.night.NightBackgroundView
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

class ExploreFAB @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : DaImageView(context, attrs, defStyleAttr), NightBackgroundView {

    init {
        addNightAction {
            updateTint()
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        updateTint()
    }

    private fun updateTint() {
        if (isEnabled) {
            clearColorFilter()
        } else {
            setColorFilter(context.color(R.color.light_gray_cc))
        }
    }
}
