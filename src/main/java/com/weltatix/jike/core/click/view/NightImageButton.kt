package com.weltatix.jike.core.click.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatImageButton
import com.weltatix.jike.core.R
import com.weltatix.jike.core.click.ClickGuard
import com.weltatix.jike.core.night.NightBackgroundView
import com.weltatix.jike.core.night.NightModeAttacher

/**
 * Image button whose clicks pass through ClickGuard and whose tint, background and text color
 * follow night mode.
 */
class NightImageButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = R.attr.imageButtonStyle
) : AppCompatImageButton(context, attrs, defStyle), NightBackgroundView {

    private lateinit var attacher: NightModeAttacher

    init {
        // Only created outside the layout editor; refreshNightMode and the setters need it.
        if (!isInEditMode) {
            attacher = NightModeAttacher(this, attrs)
        }
    }

    override fun setOnClickListener(l: OnClickListener?) {
        ClickGuard.wrapClickListener({ super.setOnClickListener(it) }, l)
    }

    override fun refreshNightMode() {
        // Unlike NightButton, the tint is applied before the background here.
        attacher.applyTint()
        attacher.applyBackground()
        attacher.applyTextColor()
    }

    override fun addNightCallback(callback: () -> Unit) {
        attacher.addNightCallback(callback)
    }

    override fun setBackgroundColorRes(@ColorRes colorRes: Int) {
        attacher.setBackgroundColorRes(colorRes)
    }
}
