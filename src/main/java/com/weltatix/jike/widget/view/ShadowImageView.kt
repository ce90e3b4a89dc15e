package com.weltatix.jike.widget.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import io.belvinor.android.sdk.attr.dip

/**
 * An image view that draws a soft dark shadow of its image under it, so that a light icon stays
 * visible on a light video frame. The shadow is the image's shape, made by the transformer given
 * to [setDrawableBitmapTransformer] (for example the image's alpha channel).
 */
class ShadowImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatImageView(context, attrs, defStyleAttr) {

    private var transformer: ((Drawable) -> Bitmap?)? = null
    private var shadowSource: Drawable? = null
    private var shadow: Bitmap? = null
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = SHADOW_COLOR }
    private val shadowOffset = dip(1).toFloat()

    fun setDrawableBitmapTransformer(transformer: (Drawable) -> Bitmap?) {
        this.transformer = transformer
        shadowSource = null
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val drawable = drawable
        if (drawable != null && transformer != null) {
            if (shadowSource !== drawable) {
                shadowSource = drawable
                shadow = transformer?.invoke(drawable)
            }
            shadow?.let {
                val saveCount = canvas.save()
                canvas.translate(paddingLeft.toFloat(), paddingTop + shadowOffset)
                canvas.concat(imageMatrix)
                val bounds = drawable.bounds
                canvas.scale(bounds.width().toFloat() / it.width, bounds.height().toFloat() / it.height)
                canvas.drawBitmap(it, 0f, 0f, shadowPaint)
                canvas.restoreToCount(saveCount)
            }
        }
        super.onDraw(canvas)
    }

    companion object {
        private const val SHADOW_COLOR = 0x66000000
    }
}
