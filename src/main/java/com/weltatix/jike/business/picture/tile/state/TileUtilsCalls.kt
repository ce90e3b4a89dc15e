/*
 * Wraps extension functions and properties declared elsewhere in plain named functions, some
 * JvmStatic for Java callers, and adds a distance helper. The TileState extensions read and write
 * its dirty, animating, bitmap, sample size and rect fields under the names the renderer and
 * decoder call.
 */
package com.weltatix.jike.business.picture.tile.state

import android.net.Uri
import android.view.View
import com.weltatix.jike.business.picture.tile.TileController

/**
 * The tile helpers of TileUtils.kt under the names their callers use.
 */
object TileUtils {
    @JvmStatic
    fun toFileUri(path: String): Uri = path.toUri()

    @JvmStatic
    fun getPathFromUri(uri: Uri): String = uri.transformToPath()

    @JvmStatic
    fun getVCenterX(view: View): Float = view.vCenterX

    @JvmStatic
    fun getVCenterY(view: View): Float = view.vCenterY

    @JvmStatic
    fun setParentDisallowIntercept(view: View, disallow: Boolean) = view.requestDisallowInterceptTouchEvent(disallow)

    /**
     * These three are internal and not JvmStatic, so they serve Kotlin callers within this module.
     */
    internal fun calculateInSampleSize(controller: TileController, scale: Float): Int = controller.calculateInSampleSize(scale)

    internal fun isSizeChange(controller: TileController, w: Int, h: Int): Boolean = controller.isSizeChange(w, h)

    internal fun getAnimTag(controller: TileController): Any? = controller.animTag

    @JvmStatic
    fun getPicMarginY(controller: TileController): Float = controller.picMarginY()
}

/**
 * Distance between two touch points, given as (x0, x1, y0, y1).
 */
object PointMath {
    @JvmStatic
    fun distance(x0: Float, x1: Float, y0: Float, y1: Float): Float {
        val dx = x0 - x1
        val dy = y0 - y1
        return Math.sqrt((dx * dx + dy * dy).toDouble()).toFloat()
    }
}

// TileState's flags under the names the renderer and decoder use.
internal var TileState.isDirty: Boolean
    get() = dirty
    set(value) { dirty = value }

internal var TileState.isAnimating: Boolean
    get() = animating
    set(value) { animating = value }

/**
 * Without the JvmName, this function and the isDirty setter would share the JVM signature
 * setDirty(TileState, boolean) and clash.
 */
@JvmName("markDirty")
internal fun TileState.setDirty(value: Boolean) { dirty = value }

internal fun TileState.setBitmap(value: android.graphics.Bitmap?) { bitmap = value }

internal fun TileState.setSampleSize(value: Int) { sampleSize = value }

internal fun TileState.setSRect(value: android.graphics.Rect) { sRect = value }

internal fun TileState.setVRect(value: android.graphics.Rect) { vRect = value }

internal fun TileState.setFileTRect(value: android.graphics.Rect) { fileTRect = value }
