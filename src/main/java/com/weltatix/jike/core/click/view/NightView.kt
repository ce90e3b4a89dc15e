/*
 * A plain View whose background and night-mode callbacks are handled by a NightModeAttacher built
 * from its XML attributes, with its click listener routed through ClickGuard.
 */
package com.weltatix.jike.core.click.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorRes
import com.weltatix.jike.core.click.ClickGuard
import com.weltatix.jike.core.night.NightBackgroundView
import com.weltatix.jike.core.night.NightModeAttacher

open class NightView : View, NightBackgroundView {

    private lateinit var attacher: NightModeAttacher

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // Layout previews skip the attacher, so the night-mode overrides must not run in edit
        // mode.
        if (isInEditMode) {
            return
        }
        attacher = NightModeAttacher(this, attrs)
    }

    override fun setOnClickListener(l: OnClickListener?) {
        ClickGuard.wrapClickListener({ super.setOnClickListener(it) }, l)
    }

    override fun refreshNightTheme() {
        // The background is applied before the attacher is notified, the same order the other
        // night views use.
        attacher.applyBackground()
        attacher.notifyNightModeChanged()
    }

    override fun addNightAction(callback: () -> Unit) {
        attacher.runAndRegister(callback)
    }

    override fun setBackgroundColorRes(@ColorRes res: Int) {
        attacher.applyBackgroundColor(res)
    }
}
