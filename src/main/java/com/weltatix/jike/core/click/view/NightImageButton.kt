/*
 * An AppCompatImageButton whose click listeners go through ClickGuard. Its night-theme refresh
 * uses a NightModeAttacher to reapply tint, background and text color, then notifies the night
 * actions.
 */
package com.weltatix.jike.core.click.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatImageButton
import io.belvinor.jellow.R
import com.weltatix.jike.core.click.ClickGuard
import com.weltatix.jike.core.night.NightBackgroundView
import com.weltatix.jike.core.night.NightModeAttacher

class NightImageButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = R.attr.imageButtonStyle
) : AppCompatImageButton(context, attrs, defStyle), NightBackgroundView {

    private lateinit var attacher: NightModeAttacher

    init {
        // Only created outside the layout editor; refreshNightTheme and the setters need it.
        if (!isInEditMode) {
            attacher = NightModeAttacher(this, attrs)
        }
    }

    override fun setOnClickListener(l: OnClickListener?) {
        ClickGuard.wrapClickListener({ super.setOnClickListener(it) }, l)
    }

    override fun refreshNightTheme() {
        // Unlike NightButton, tint is applied before the background here; both pass false to
        // applyTint.
        attacher.applyTint(false)
        attacher.applyBackground()
        attacher.applyTextColor()
        attacher.notifyNightModeChanged()
    }

    override fun addNightAction(callback: () -> Unit) {
        // Callbacks are handed to the attacher, which refreshNightTheme notifies last.
        attacher.runAndRegister(callback)
    }

    override fun setBackgroundColorRes(@ColorRes colorRes: Int) {
        // Only the background is changed here; tint and text color wait for the next
        // refreshNightTheme.
        attacher.applyBackgroundColor(colorRes)
    }
}
