/*
 * Draws an image centered vertically in its line and exposes an inner BlockClickSpan as spanData,
 * so clicks are handled through that span rather than this one, which reports itself as not
 * interactive.
 */
package com.weltatix.jike.widget.view.slicetext.span

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import android.view.View
import java.lang.ref.WeakReference

class DrawableClickSpan(drawable: Drawable, clickBlock: (view: View) -> Unit) :
    ImageSpan(drawable), SpanHost {

    private val clickSpan = BlockClickSpan(clickBlock)
    private var drawableRef: WeakReference<Drawable>? = null

    /**
     * Holds only a weak reference to ImageSpan's drawable, reusing it until it is collected and
     * then fetching and caching it again.
     */
    private val cachedDrawable: Drawable?
        get() {
            drawableRef?.get()?.let { return it }
            val cached = drawable
            drawableRef = WeakReference(cached)
            return cached
        }

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        cachedDrawable?.let { b ->
            canvas.save()
            // Centers the drawable between top and bottom; for example, top 0, bottom 40 and
            // height 16 give transY 12.
            val transY = (bottom - top - b.bounds.height()) / 2 + top
            canvas.translate(x, transY.toFloat())
            b.draw(canvas)
            canvas.restore()
        }
    }

    override val isInteractive: Boolean
        get() = false

    override val spanData: Any
        get() = clickSpan
}
