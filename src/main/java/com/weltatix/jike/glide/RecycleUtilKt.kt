/*
 * Clears the ImageView's drawable only when its current BitmapDrawable holds the given bitmap.
 */
package com.weltatix.jike.glide

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView

fun ImageView.recycleBitmap(bitmap: Bitmap) {
    if ((drawable as? BitmapDrawable)?.bitmap == bitmap) {
        setImageDrawable(null)
    }
}
