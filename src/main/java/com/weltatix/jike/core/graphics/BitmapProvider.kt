package com.weltatix.jike.core.graphics

import android.graphics.Bitmap

/**
 * A drawable that can hand out the bitmap it draws.
 */
interface BitmapProvider {
    fun getBitmap(): Bitmap?
}
