/*
 * A LinearLayout that guards its click listeners through ClickGuard and serves the
 * NightBackgroundView calls by delegating to a NightModeAttacher created in init.
 */
package com.weltatix.jike.core.click.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.ColorRes
import com.weltatix.jike.core.click.ClickGuard
import com.weltatix.jike.core.night.NightBackgroundView
import com.weltatix.jike.core.night.NightModeAttacher

open class NightLinearLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), NightBackgroundView {

    private lateinit var attacher: NightModeAttacher

    init {
        // isInEditMode is true only in the layout editor; there the attacher is left unset, so
        // night methods must not be called.
        if (!isInEditMode) {
            attacher = NightModeAttacher(this, attrs)
        }
    }

    override fun setOnClickListener(l: OnClickListener?) {
        ClickGuard.wrapClickListener({ super.setOnClickListener(it) }, l)
    }

    override fun refreshNightTheme() {
        attacher.applyBackground()
        attacher.applyTextColor()
        attacher.notifyNightModeChanged()
    }

    override fun addNightAction(callback: () -> Unit) {
        attacher.runAndRegister(callback)
    }

    override fun setBackgroundColorRes(@ColorRes colorRes: Int) {
        // colorRes is a color resource id, as the annotation requires; the attacher applies it.
        attacher.applyBackgroundColor(colorRes)
    }
}
