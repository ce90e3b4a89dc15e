/*
 * A DaTextView whose compound drawables also follow night mode. It registers
 * applyCompoundDrawables as a night action at construction and passes every drawable set through
 * setCompoundDrawables to applyNightFilter. It also reapplies compound drawables in
 * refreshNightTheme before the base refresh handles text color, background and notification.
 */
package com.weltatix.jike.core.click.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.weltatix.jike.core.night.NightModeAttacher

open class DrawableDaTextView : DaTextView {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle)
            : super(context, attrs, defStyleAttr) {
        addNightAction {
            attacher.applyCompoundDrawables()
        }
    }

    /**
     * Each side drawable, null or not, is passed to applyNightFilter after super stores it.
     */
    override fun setCompoundDrawables(left: Drawable?, top: Drawable?, right: Drawable?, bottom: Drawable?) {
        super.setCompoundDrawables(left, top, right, bottom)
        NightModeAttacher.applyNightFilter(context, left)
        NightModeAttacher.applyNightFilter(context, top)
        NightModeAttacher.applyNightFilter(context, right)
        NightModeAttacher.applyNightFilter(context, bottom)
    }

    override fun refreshNightTheme() {
        // Drawables are refreshed first, ahead of the base class's text color and background
        // steps.
        attacher.applyCompoundDrawables()
        super.refreshNightTheme()
    }
}
