/*
 * Draws a rounded rectangle filled with one color across the drawable's bounds, then draws each
 * stored avatar drawable on top of it in list order. addAvatars hands a new list to the stored one
 * and invalidates the drawable so it redraws. No bounds are set on the avatars here, so callers
 * must position each one themselves.
 */
package com.weltatix.jike.business.chat.ui.widget

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import io.belvinor.android.sdk.collection.replace

internal class AvatarGroupDrawable(color: Int, private val radius: Float) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { setColor(color) }
    private val avatars = mutableListOf<Drawable>()

    override fun draw(canvas: Canvas) {
        canvas.drawRoundRect(
                bounds.left.toFloat(),
                bounds.top.toFloat(),
                bounds.right.toFloat(),
                bounds.bottom.toFloat(),
                radius,
                radius,
                paint)

        avatars.forEach { it.draw(canvas) }
    }

    fun addAvatars(avatars: List<Drawable>) {
        // Passes the given list to replace on the stored list, then invalidateSelf asks the host
        // to redraw with it.
        this.avatars.replace(avatars)
        invalidateSelf()
    }

    /**
     * Alpha and color filter requests are ignored, and getOpacity still reports TRANSLUCENT.
     */
    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
