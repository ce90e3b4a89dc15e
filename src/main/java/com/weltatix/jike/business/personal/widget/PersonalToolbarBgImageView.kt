/*
 * Draws a dark-gray image plus a gradient shadow into an offscreen layer, then erases everything
 * from the bar height plus toolbar offset down to the bottom, so only the top band stays visible.
 * onSizeChanged keeps the shadow as tall as the view, and setToolbarVisible toggles visibility and
 * shifts the view up on first show.
 */
package com.weltatix.jike.business.personal.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View

import com.weltatix.jike.core.click.view.DaImageView
import com.weltatix.jike.helper.StatusBarUtils

import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

class PersonalToolbarBgImageView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    DaImageView(context, attrs, defStyleAttr) {

    /**
     * The bar height is read once at construction, and the erased area starts this far down plus
     * toolbarOffset.
     */
    private val topInset = StatusBarUtils.getTotalBarHeight()
    private val clearXfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    private val bounds = RectF()
    private var cornerRadius = 0F

    private var toolbarOffset = 0

    private val shadowHelper = GradientShadowHelper()

    init {
        setImageDrawable(ColorDrawable(context.color(R.color.text_dark_gray)))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        shadowHelper.setGradientHeight(h)
    }

    override fun onDraw(canvas: Canvas) {
        // The offscreen layer makes CLEAR erase only this view's own pixels before the layer is
        // composited back, not whatever lies beneath the view.
        val saveCount = canvas.saveLayer(null, null)
        super.onDraw(canvas)

        shadowHelper.drawShadow(canvas)

        bounds.set(0F, topInset + toolbarOffset.toFloat(), canvas.width.toFloat(), canvas.height.toFloat())

        paint.xfermode = clearXfermode
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint)

        // Square off the bottom corners so only the top ones stay rounded
        canvas.drawRect(bounds.left, bounds.bottom - cornerRadius, bounds.right, bounds.bottom, paint)
        paint.xfermode = null

        canvas.restoreToCount(saveCount)
    }

    /**
     * Shows or hides the view; the first time it is shown it is moved up by [offset].
     */
    fun setToolbarVisible(visible: Boolean, offset: Int) {
        visibility = if (visible) View.VISIBLE else View.GONE
        // An offset is taken only when none is stored, and hiding resets it to 0 but leaves
        // translationY as it is. Example: showing with 120 sets translationY to -120, and a later
        // show with 200 keeps -120.
        if (visible && toolbarOffset == 0) {
            // when toolbar is visible and didn't offset the view
            toolbarOffset = offset
            translationY = -toolbarOffset.toFloat()
        } else if (!visible) {
            // when toolbar is invisible
            toolbarOffset = 0
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

}
