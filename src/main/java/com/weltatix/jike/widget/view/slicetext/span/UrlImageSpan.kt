/*
 * Shows a remote image as a square span sized to the text, loaded with Glide into a custom target
 * that updates the span's flags. Loading starts at construction. The requested flag blocks
 * duplicate loads, loaded gates drawing, and visible records that the span has been drawn, so a
 * result arriving later invalidates the text view. Clicks are exposed through spanData rather than
 * handled here.
 */
package com.weltatix.jike.widget.view.slicetext.span

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.DynamicDrawableSpan
import android.view.View
import android.widget.TextView
import com.bumptech.glide.request.transition.Transition
import com.weltatix.jike.glide.PlaceholderDrawable
import com.weltatix.jike.glide.request.RgGlideRequests
import kotlin.math.roundToInt

open class UrlImageSpan(
    private val textView: TextView,
    private val url: String,
    clickBlock: (View) -> Unit
) : DynamicDrawableSpan(), SpanHost {
    /**
     * True while a load is pending; the target clears it on success and on failure, so a later
     * getDrawable call can retry after a failure.
     */
    private var requested: Boolean = false
    private var loaded = false
    private var visible = false
    private val clickSpan = BlockClickSpan(clickBlock)
    private var drawable: Drawable? = null

    init {
        loadImage()
    }

    /**
     * Resizes the loaded drawable on each call to a square of the rounded text size, so 42.6px
     * text gives 43x43. Until the image arrives, it returns a placeholder of the same size and
     * asks for the load again.
     */
    override fun getDrawable(): Drawable {
        val wh = textView.textSize.roundToInt()
        drawable?.let {
            it.setBounds(0, 0, wh, wh)
            return it
        }
        loadImage()
        return PlaceholderDrawable().apply {
            setBounds(0, 0, wh, wh)
        }
    }

    private fun loadImage() {
        if (requested) return
        requested = true
        UrlImageTarget(textView, this).let { RgGlideRequests.with(textView).load(url).into(it) }
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        visible = true
        // Before the image loads, draw paints nothing, so the span only reserves its square of
        // space.
        if (!loaded) return
        val b = getDrawable()
        canvas.save()
        val transY = (bottom - top - b.bounds.bottom) / 2 + top
        canvas.translate(x, transY.toFloat())
        b.draw(canvas)
        canvas.restore()
    }

    override val spanData: Any
        get() = clickSpan

    override val isInteractive: Boolean
        get() = false

    class UrlImageTarget(
        private val view: TextView,
        private val span: UrlImageSpan
    ) : com.bumptech.glide.request.target.CustomTarget<Drawable>() {

        override fun onLoadCleared(placeholder: Drawable?) {
            span.loaded = false
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            span.requested = false
        }

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            span.requested = false
            span.loaded = true
            span.drawable = resource
            // Invalidates only if the span has already been drawn, so a span that has never been
            // displayed does not trigger a redraw.
            if (span.visible)
                view.invalidate()
        }

    }
}
