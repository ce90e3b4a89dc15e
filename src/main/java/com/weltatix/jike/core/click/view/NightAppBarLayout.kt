/*
 * An AppBarLayout that joins the night-theme scheme through NightBackgroundView, handing each
 * theme call to a NightModeAttacher built from its XML attributes.
 */
package com.weltatix.jike.core.click.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.ColorRes
import com.google.android.material.appbar.AppBarLayout
import com.weltatix.jike.core.night.NightBackgroundView
import com.weltatix.jike.core.night.NightModeAttacher

open class NightAppBarLayout : AppBarLayout, NightBackgroundView {

    private lateinit var attacher: NightModeAttacher

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // In the layout editor the attacher is never assigned, so any later night method would
        // throw UninitializedPropertyAccessException; outside it, every method relies on it.
        if (!isInEditMode) {
            attacher = NightModeAttacher(this, attrs)
        }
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
        attacher.applyBackgroundColor(colorRes)
    }

}
