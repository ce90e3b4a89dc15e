/*
 * Custom Android View that shows a tiled picture by delegating almost all work to a TileControls
 * controller built around this view. Measuring, size changes, drawing, touch, detaching and
 * long-click registration are forwarded from the View callbacks. The public setters pass straight
 * through to the controller. Night-mode filtering is applied to the canvas after the controller
 * draws.
 */
package com.weltatix.jike.business.picture.tile

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.weltatix.jike.core.night.NightModeAttacher

class TilePictureView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : View(context, attrs, defStyle) {

    // Created during construction with this view, so it exists before any onMeasure, onSizeChanged
    // or onDraw call arrives.
    private val controller: TileControls = TileController(this)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        controller.draw(canvas)
        // Runs after controller.draw, so the filter is applied over what was just drawn.
        NightModeAttacher.applyNightCanvasFilter(context, canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = controller.measure(widthMeasureSpec, heightMeasureSpec)
        // The controller's size is raised to the suggested minimum; for example, x of 0 with a
        // minimum width of 48 gives 48.
        setMeasuredDimension(Math.max(size.x, suggestedMinimumWidth),
                Math.max(size.y, suggestedMinimumHeight))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        controller.updateViewSize(w, h, oldw, oldh)
    }

    fun setImageUri(uriString: String) = controller.setImageUri(uriString)

    fun setImagePreview(bitmap: Bitmap) = controller.setPreview(bitmap)

    fun setImageBitmap(bitmap: Bitmap) = controller.setBitmap(bitmap)

    fun setScale(scale: Float) = controller.setScale(scale)

    fun setRegionBitmap(bitmap: Bitmap) = controller.setRegionBitmap(bitmap)

    fun setDebug(debug: Boolean) = controller.setDebug(debug)

    fun recycle() = controller.recycle()

    fun translate(x: Float, y: Float) = controller.translate(x, y)

    fun setAnimated(animated: Boolean) = controller.setAnimated(animated)

    fun getScale() = controller.getScale()

    fun computeScale(viewMinScale: Int, attachScale: Int) = controller.computeScale(viewMinScale, attachScale)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // If the controller does not consume the event, View's default touch handling still runs.
        return controller.onTouch(event) || super.onTouchEvent(event)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        controller.detach()
    }

    // The listener goes only to the controller; super is not called, so View's own long-click
    // listener is never set.
    override fun setOnLongClickListener(listener: View.OnLongClickListener?) {
        controller.setLongClickListener(listener)
    }
}
