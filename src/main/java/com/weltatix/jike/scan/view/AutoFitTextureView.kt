package com.weltatix.jike.scan.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.Size
import android.view.TextureView

/**
 * A [TextureView] that can be adjusted to a specified aspect ratio.
 */
class AutoFitTextureView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : TextureView(context, attrs, defStyle) {

    private var ratioWidth = 0
    private var ratioHeight = 0
    /**
     * 关心 TextureView 大小变化的事件监听器
     */
    var onSizeChanged: SizeListener = NoOpSizeListener

    /**
     * Sets the aspect ratio for this view. The size of the view will be measured based on the ratio
     * calculated from the parameter. Note that the actual sizes don't matter, only their ratio.
     *
     * @param size the size of the camera output
     */
    fun setAspectRatio(size: Size) {
        // Zero is accepted and means no ratio; measurement then falls back to the parent's size.
        if (size.width < 0 || size.height < 0) {
            throw IllegalArgumentException("Size cannot be negative.")
        }

        // Camera output sizes are landscape, so in portrait the width and height are swapped to
        // match the screen.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ratioWidth = size.width
            ratioHeight = size.height
        } else {
            ratioWidth = size.height
            ratioHeight = size.width
        }
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        if (0 == ratioWidth || 0 == ratioHeight) {
            setMeasuredDimension(width, height)
        } else {
            // Keeps the ratio by enlarging one side rather than shrinking it. With a 4:3 ratio in
            // a 1000x1000 spec, 1000 < 1333, so the view measures 1333x1000 and may exceed the
            // spec.
            if (width < height * ratioWidth / ratioHeight) {
                setMeasuredDimension(height * ratioWidth / ratioHeight, height)
            } else {
                setMeasuredDimension(width, width * ratioHeight / ratioWidth)
            }
        }
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        // Runs after super so listeners see the view's final size.
        onSizeChanged.invoke(width, height)
    }
}
