/*
 * A Toolbar that runs its title through EmojiCompat when EmojiConfig.enabled is set, routes clicks
 * through ClickGuard, and takes part in night mode through a NightModeAttacher built from its XML
 * attributes.
 */
package com.weltatix.jike.core.click.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorRes
import androidx.appcompat.widget.Toolbar
import androidx.emoji.text.EmojiCompat
import io.belvinor.jellow.R
import com.weltatix.jike.core.click.ClickGuard
import com.weltatix.jike.core.click.view.emoji.EmojiConfig
import com.weltatix.jike.core.night.NightBackgroundView
import com.weltatix.jike.core.night.NightModeAttacher

class NightToolbar : Toolbar, NightBackgroundView {

    private lateinit var attacher: NightModeAttacher

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.toolbarStyle) : super(context, attrs, defStyleAttr) {
        if (isInEditMode) {
            return
        }
        this.attacher = NightModeAttacher(this, attrs)
    }

    override fun setOnClickListener(l: View.OnClickListener?) {
        ClickGuard.wrapClickListener({ super.setOnClickListener(it) }, l)
    }

    override fun setTitle(title: CharSequence) {
        // The processed text replaces the title only when emoji support is on, and EmojiCompat
        // must already be initialized by then.
        if (EmojiConfig.enabled) super.setTitle(EmojiCompat.get().process(title)) else super.setTitle(title)
    }

    override fun refreshNightTheme() {
        // Every refresh sets the same light AppCompat popup theme, whatever the current mode,
        // before the background is updated.
        setPopupTheme(R.style.Theme_AppCompat_Light)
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
