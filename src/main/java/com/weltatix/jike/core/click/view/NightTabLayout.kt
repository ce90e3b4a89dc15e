/*
 * A TabLayout with no tab ripple whose background and night-mode callbacks go through a
 * NightModeAttacher, and whose selected-tab indicator is recoloured from the tabIndicatorColor
 * resource on each theme refresh. The resource id is read from the XML attributes before the
 * edit-mode check, so previews still capture it, while the attacher is only created outside edit
 * mode.
 */
package com.weltatix.jike.core.click.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.ColorRes
import com.google.android.material.tabs.TabLayout
import io.belvinor.jellow.R
import com.weltatix.jike.core.night.NightBackgroundView
import com.weltatix.jike.core.night.NightModeAttacher
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.useAttrs

class NightTabLayout : TabLayout, NightBackgroundView {

    private var indicatorColorRes = -1
    private lateinit var attacher: NightModeAttacher

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        tabRippleColor = null
        useAttrs(attrs, R.styleable.TabLayout) {
            // -1 marks "no resource given"; refreshNightTheme then leaves the indicator color
            // unchanged.
            indicatorColorRes = getResourceId(R.styleable.TabLayout_tabIndicatorColor, -1)
        }
        if (isInEditMode) {
            return
        }
        this.attacher = NightModeAttacher(this, attrs)
    }

    override fun refreshNightTheme() {
        attacher.applyBackground()
        attacher.notifyNightModeChanged()
        if (indicatorColorRes > 0) {
            // The id, not a colour value, is stored so that each refresh resolves it afresh
            // against the current context.
            setSelectedTabIndicatorColor(context.color(indicatorColorRes))
        }
    }

    override fun addNightAction(callback: () -> Unit) {
        attacher.runAndRegister(callback)
    }

    override fun setBackgroundColorRes(@ColorRes res: Int) {
        attacher.applyBackgroundColor(res)
    }
}
