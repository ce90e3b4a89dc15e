/*
 * A NestedScrollView that takes part in night mode through a NightModeAttacher built from its XML
 * attributes, and routes its click listener through ClickGuard.
 */
package com.weltatix.jike.core.click.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.widget.NestedScrollView
import com.weltatix.jike.core.click.ClickGuard
import com.weltatix.jike.core.night.NightBackgroundView
import com.weltatix.jike.core.night.NightModeAttacher

open class NightNestedScrollView : NestedScrollView, NightBackgroundView {

    private lateinit var attacher: NightModeAttacher

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // In layout previews the lateinit attacher stays unset, so any night-mode override called
        // there throws UninitializedPropertyAccessException.
        if (isInEditMode) {
            return
        }
        this.attacher = NightModeAttacher(this, attrs)
    }

    override fun setOnClickListener(l: View.OnClickListener?) {
        // ClickGuard gets the listener plus a lambda that installs whatever it passes on through
        // the superclass setter, so this override is not re-entered.
        ClickGuard.wrapClickListener({ super.setOnClickListener(it) }, l)
    }

    override fun refreshNightTheme() {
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
