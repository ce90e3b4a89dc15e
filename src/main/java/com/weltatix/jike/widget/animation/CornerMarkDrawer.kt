/*
 * Draws filled corner marks on a canvas, each one the area between a canvas corner and a quarter
 * circle, in up to four corners. The init block builds one top-left piece once. draw resolves the
 * color resource on every call, then reflects that piece about the canvas center once for each bit
 * set in mirrorFlags. Nothing is drawn until setColor has created the paint, and setColor triggers
 * the invalidate callback.
 */
package com.weltatix.jike.widget.animation

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import androidx.annotation.ColorRes
import io.belvinor.android.sdk.attr.color

class CornerMarkDrawer(private val context: Context, radius: Float, private val invalidateBlock: () -> Unit) {
    private var color: Int = 0
    private val path = Path()
    private val bounds = RectF()
    private var paint: Paint? = null
    // 默认四个角全部绘制
    private var mirrorFlags = 15

    /**
     * addArc starts a new contour from (0, radius) to (radius, 0), and the line back to the origin
     * closes it, so the filled piece lies outside the arc.
     */
    init {
        with(path) {
            reset()
            // start point
            rLineTo(0f, radius)
            // corner
            bounds.set(0f, 0f, radius * 2, radius * 2)
            addArc(bounds, 180f, 90f)
            // end point
            rLineTo(-radius, 0f)
        }
    }

    /**
     * -
     * | 1 2 | 1:原样, 2:左右镜像, 4:上下镜像, 8:中心对称
     * | 4 8 |
     * -
     */
    fun setMirrorFlags(flags: Int) {
        mirrorFlags = flags
    }

    fun setColor(@ColorRes colorRes: Int) {
        color = colorRes
        paint = paint ?: Paint(Paint.ANTI_ALIAS_FLAG)
        invalidateBlock()
    }

    /**
     * Each flag scales about the canvas center, so 2 gives top-right, 4 bottom-left and 8
     * bottom-right. For example, flags 6 draw only the top-right and bottom-left pieces.
     */
    fun draw(canvas: Canvas) {
        val pt = paint ?: return
        pt.color = context.color(color)
        if (mirrorFlags and 1 > 0) {
            canvas.drawPath(path, pt)
        }
        if (mirrorFlags and 2 > 0) {
            val cx = canvas.width / 2f
            val cy = canvas.height / 2f
            canvas.save()
            canvas.scale(-1f, 1f, cx, cy)
            canvas.drawPath(path, pt)
            canvas.restore()
        }
        if (mirrorFlags and 4 > 0) {
            val cx = canvas.width / 2f
            val cy = canvas.height / 2f
            canvas.save()
            canvas.scale(1f, -1f, cx, cy)
            canvas.drawPath(path, pt)
            canvas.restore()
        }
        if (mirrorFlags and 8 > 0) {
            val cx = canvas.width / 2f
            val cy = canvas.height / 2f
            canvas.save()
            canvas.scale(-1f, -1f, cx, cy)
            canvas.drawPath(path, pt)
            canvas.restore()
        }
    }
}
