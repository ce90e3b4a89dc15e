/*
 * Draws a rounded corner overlay above the view's normal content using a CornerMarkDrawer. Its
 * radius is read once from rc_radius and is 4dp by default. Both the drawer's callback and night
 * theme refreshes call invalidate, so the overlay is redrawn.
 */
package com.weltatix.jike.widget.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import com.weltatix.jike.core.click.view.NightView
import io.belvinor.jellow.R
import com.weltatix.jike.widget.animation.CornerMarkDrawer
import io.belvinor.android.sdk.attr.dip

class RoundCoverView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NightView(context, attrs, defStyleAttr) {

    private val roundHelper: CornerMarkDrawer

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.RoundCoverView)
        val default = context.dip(4f).toFloat()
        val round = ta.getDimension(R.styleable.RoundCoverView_rc_radius, default)
        ta.recycle()

        roundHelper = CornerMarkDrawer(context, round) { invalidate() }
    }

    /**
     * Passes the value straight to the drawer; elsewhere the drawer receives an R.color resource
     * id, not a resolved color.
     */
    fun setColorRes(color: Int) {
        roundHelper.setColor(color)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        roundHelper.draw(canvas)
    }

    override fun refreshNightTheme() {
        super.refreshNightTheme()
        invalidate()
    }
}
