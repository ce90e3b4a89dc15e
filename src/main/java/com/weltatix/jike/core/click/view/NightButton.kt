/*
 * An AppCompatButton that wraps its click listeners through ClickGuard. On each night-theme
 * refresh it uses a shared NightModeAttacher to reapply background, tint and text color, then
 * notify the registered night actions.
 */
package com.weltatix.jike.core.click.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatButton
import io.belvinor.jellow.R
import com.weltatix.jike.core.click.ClickGuard
import com.weltatix.jike.core.night.NightBackgroundView
import com.weltatix.jike.core.night.NightModeAttacher

class NightButton @JvmOverloads constructor(context: Context,
                              attrs: AttributeSet? = null,
                              defStyleAttr: Int = R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr), NightBackgroundView {

    private lateinit var attacher: NightModeAttacher

    init {
        if (!isInEditMode) {
            attacher = NightModeAttacher(this, attrs)
        }
    }

    override fun setOnClickListener(l: OnClickListener?) {
        // The lambda hands ClickGuard the real super setter, so whatever listener it builds around
        // l is the one the button finally installs.
        ClickGuard.wrapClickListener({ super.setOnClickListener(it) }, l)
    }

    override fun refreshNightTheme() {
        attacher.applyBackground()
        attacher.applyTint(false)
        attacher.applyTextColor()
        // Notification comes last, after the visual attributes are reapplied.
        attacher.notifyNightModeChanged()
    }

    override fun addNightAction(callback: () -> Unit) {
        attacher.runAndRegister(callback)
    }

    override fun setBackgroundColorRes(@ColorRes colorRes: Int) {
        attacher.applyBackgroundColor(colorRes)
    }
}
