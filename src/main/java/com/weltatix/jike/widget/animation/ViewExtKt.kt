package com.weltatix.jike.widget.animation

import android.graphics.Bitmap
import android.graphics.Rect
import android.view.View
import io.belvinor.android.sdk.core.view.takeScreenshot

fun View.screenshot(): Bitmap {
    return takeScreenshot {
        // The screenshot bitmap is allocated through BitmapUtils at the view's size.
        w, h -> BitmapUtils.createBitmap(w, h)
    }
}

/**
 * The Rect is filled in screen-global coordinates by getGlobalVisibleRect.
 */
fun View.globalVisibleRect() = Rect().apply { this@globalVisibleRect.getGlobalVisibleRect(this) }
