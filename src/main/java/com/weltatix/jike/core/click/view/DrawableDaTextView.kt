package com.weltatix.jike.core.click.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.weltatix.jike.core.night.NightModeAttacher

open class DrawableDaTextView : DaTextView {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
            : super(context, attrs, defStyleAttr) {
        // The drawables are set up again each time the night callback runs.
        addNightCallback {
            attacher.initDrawables()
        }
    }

    /**
     * Each side drawable, null or not, is passed to applyNight after super stores it.
     */
    override fun setCompoundDrawables(left: Drawable?, top: Drawable?, right: Drawable?, bottom: Drawable?) {
        super.setCompoundDrawables(left, top, right, bottom)
        NightModeAttacher.applyNight(context, left)
        NightModeAttacher.applyNight(context, top)
        NightModeAttacher.applyNight(context, right)
        NightModeAttacher.applyNight(context, bottom)
    }

    override fun refreshNightMode() {
        // The drawables are refreshed before the text, color filter and background are handled in
        // super.
        attacher.refreshDrawables()
        super.refreshNightMode()
    }
}
