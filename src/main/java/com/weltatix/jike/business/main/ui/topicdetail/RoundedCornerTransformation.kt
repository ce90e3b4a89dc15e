/*
 * A Glide transformation that first rounds the bitmap's corners by a fixed radius and then fits
 * the result to the requested output size.
 */
package com.weltatix.jike.business.main.ui.topicdetail

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.weltatix.jike.helper.BitmapUtils
import com.weltatix.jike.widget.transform.BitmapResizer
import com.weltatix.jike.widget.transform.CachedTransformation

class RoundedCornerTransformation(private val radius: Int) : CachedTransformation() {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        return BitmapResizer.fitBitmap(pool, BitmapUtils.roundBitmapSafe(toTransform, radius), outWidth, outHeight)
    }

    /**
     * The radius is part of the key, so cached results for different radii stay separate.
     */
    override fun getKeyId(): String = javaClass.name + radius
}
