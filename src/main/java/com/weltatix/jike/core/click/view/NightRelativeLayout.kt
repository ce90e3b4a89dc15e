/*
 * A RelativeLayout whose background and night-mode callbacks are managed by a NightModeAttacher
 * built from its XML attributes. Each night-mode override only forwards to that attacher, and the
 * click listener is routed through ClickGuard.
 */
package com.weltatix.jike.core.click.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.weltatix.jike.core.click.ClickGuard
import com.weltatix.jike.core.night.NightBackgroundView
import com.weltatix.jike.core.night.NightModeAttacher

open class NightRelativeLayout : RelativeLayout, NightBackgroundView {

    private lateinit var attacher: NightModeAttacher

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        if (isInEditMode) {
            // Without an attacher in edit mode, refreshNightTheme and the other overrides would
            // throw if called in a preview.
            return
        }
        this.attacher = NightModeAttacher(this, attrs)
    }

    override fun setOnClickListener(l: View.OnClickListener?) {
        // The super setter is passed as a lambda so ClickGuard can install its result without
        // recursing into this override.
        ClickGuard.wrapClickListener({ super.setOnClickListener(it) }, l)
    }

    override fun refreshNightTheme() {
        attacher.applyBackground()
        attacher.notifyNightModeChanged()
    }

    override fun addNightAction(callback: () -> Unit) {
        attacher.runAndRegister(callback)
    }

    override fun setBackgroundColorRes(res: Int) {
        attacher.applyBackgroundColor(res)
    }
}
