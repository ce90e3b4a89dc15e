/*
 * Contract through which TilePictureView hands its View callbacks and public setters to a
 * controller: size and layout hooks, drawing, touch, image sources, scale settings and cleanup.
 */
package com.weltatix.jike.business.picture.tile

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.view.MotionEvent
import android.view.View

interface TileControls {
    fun updateViewSize(width: Int, height: Int, oldWidth: Int, oldHeight: Int)

    fun translate(dx: Float, dy: Float)

    fun draw(canvas: Canvas)

    /**
     * TilePictureView uses the returned Point as its measured width (x) and height (y), each
     * raised to the suggested minimum.
     */
    fun measure(widthMeasureSpec: Int, heightMeasureSpec: Int): Point

    fun setLongClickListener(listener: View.OnLongClickListener?)

    fun setImageUri(imageUri: String)

    fun setPreview(preview: Bitmap)

    fun setBitmap(imageBitmap: Bitmap)

    fun setScale(scale: Float)

    fun setRegionBitmap(regionBitmap: Bitmap)

    fun setAnimated(animated: Boolean)

    fun setDebug(debug: Boolean)

    fun computeScale(viewMinScale: Int, attachScale: Int): Float

    fun getScale(): Float

    /**
     * TilePictureView treats true as consumed and otherwise falls back to View.onTouchEvent.
     */
    fun onTouch(event: MotionEvent): Boolean

    fun recycle()

    fun detach()
}
