/*
 * Stacks two full-size, centre-cropped images with the blurred one on top, and lets the caller
 * drive the blurred one's alpha. At alpha 0 only firstImage shows, and at 1 the blur covers it.
 * Callers set firstImage's picture directly.
 */
package com.weltatix.jike.business.personal.widget

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.weltatix.jike.blur.BitmapBlur

/**
 * The picture behind a profile header: [firstImage] shows the picture as it is, and a blurred copy
 * above it fades in as the header collapses ([setBlurAlpha]).
 */
class PersonalHeaderBackgroundLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    val firstImage: ImageView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private val blurImage: ImageView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    init {
        addView(firstImage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Added second, so it draws above firstImage.
        addView(blurImage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        blurImage.alpha = 0f
    }

    /**
     * Shows [bitmap] blurred.
     */
    fun setBlurBitmap(bitmap: Bitmap) {
        // Each call blurs the given bitmap anew at radius 20.
        blurImage.setImageBitmap(BitmapBlur(bitmap).blur(BLUR_RADIUS))
    }

    /**
     * Shows [bitmap] again after its request was cleared.
     */
    fun setBitmap(bitmap: Bitmap) {
        // Feeds only the blurred layer; firstImage is left as it was.
        setBlurBitmap(bitmap)
    }

    fun setBlurAlpha(alpha: Float) {
        blurImage.alpha = alpha
    }

    private companion object {
        const val BLUR_RADIUS = 20
    }
}
