/*
 * Helpers for the tile picture code. They convert between content Uris, file paths and file Uris,
 * compute a power-of-two sample size for decoding, give view centre and margin values, and attach
 * a lambda-based Transition listener.
 */
package com.weltatix.jike.business.picture.tile.state

import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import com.weltatix.jike.business.picture.tile.TileController
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.log.Logger
import io.belvinor.jellow.R
import kotlin.math.roundToInt

/**
 * Reads the MediaStore DATA column of the first row, and returns an empty string when the query
 * yields no cursor, no rows or a null value.
 */
fun Uri.transformToPath(): String {
    val selection = null
    val selectionArgs = null
    val projection = arrayOf(MediaStore.MediaColumns.DATA)
    val cursor = ServiceHub.application.contentResolver.query(this, projection, selection, selectionArgs, null)
    return cursor?.use {
        if (it.moveToFirst()) {
            val columnIndex = it.getColumnIndex(MediaStore.MediaColumns.DATA)
            return@use it.getString(columnIndex)
        }
        return@use null
    } ?: ""
}

fun String.toUri(): Uri {
    val key = "://"
    var fileUrl = this
    if (this.contains(key).not()){
        //如果是文件路径则前面加上file://
        val prefix = if (fileUrl.startsWith("/")) "file://" else "file:///"
        fileUrl = prefix + fileUrl
    }
    Logger.log("file path is %s", fileUrl)
    return Uri.parse(fileUrl)
}

internal fun View.requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    val parent = parent
    parent?.requestDisallowInterceptTouchEvent(disallowIntercept)
}

/**
 * For example, a 4000x3000 image at scale 0.3 targets 1200x900, and both ratios round to 3. The
 * loop then returns the largest power of two not above 3, which is 2, and a ratio of 1 gives 1.
 */
internal fun TileController.calculateInSampleSize(scale: Float): Int {
    val resultWidth = (imageWidth * scale).toInt()
    val resultHeight = (imageHeight * scale).toInt()

    var inSampleSize = 1
    if (imageHeight > resultHeight || imageWidth > resultWidth) {
        val heightRatio = (imageHeight.toFloat() / resultHeight.toFloat()).roundToInt()
        val widthRatio = (imageWidth.toFloat() / resultWidth.toFloat()).roundToInt()
        inSampleSize = Math.min(heightRatio, widthRatio)
    }
    var i = 2
    while (i <= inSampleSize) {
        i *= 2
    }
    return i / 2
}

internal fun Transition.addTransitionListener(
        onStart: ((Transition) -> Unit)? = null,
        onEnd: ((Transition) -> Unit)? = null,
        cancel: ((Transition) -> Unit)? = null,
        pause: ((Transition) -> Unit)? = null,
        resume: ((Transition) -> Unit)? = null): Transition {
    // Each lambda is optional, and a missing one makes its callback a no-op.
    return this.addListener(object : TransitionListenerAdapter() {

        override fun onTransitionStart(transition: Transition) {
            onStart?.invoke(transition)
        }

        override fun onTransitionEnd(transition: Transition) {
            onEnd?.invoke(transition)
        }

        override fun onTransitionCancel(transition: Transition) {
            cancel?.invoke(transition)
        }

        override fun onTransitionResume(transition: Transition) {
            resume?.invoke(transition)
        }
    })
}

/**
 * Centre of the padded content area in view coordinates.
 */
internal val View.vCenterX
    get() = paddingStart + (width - paddingRight - paddingStart) / 2F

internal val View.vCenterY
    get() = paddingTop + (height - paddingBottom - paddingTop) / 2F

/**
 * False until both image dimensions are positive.
 */
internal fun TileController.isSizeChange(w: Int, h: Int): Boolean {
    return imageHeight > 0 && imageWidth > 0 && (w != imageWidth || h != imageHeight)
}


internal val TileController.animTag: Any?
    get() = view.getTag(R.id.on_picture_animating)

/**
 * Vertical gap above the image at minScale, which is never negative. For example, a view of 2000
 * with minScale 0.5 and an image of 2000 gives 500.
 */
fun TileController.picMarginY(): Float {
    // 图片高(y)度小于屏幕高度
    return Math.max(0F, (view.height - minScale * imageHeight) / 2)
}
