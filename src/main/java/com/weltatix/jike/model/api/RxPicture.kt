package com.weltatix.jike.model.api

import android.graphics.Bitmap
import com.weltatix.jike.blur.BitmapBlur
import com.weltatix.jike.core.function.AsyncTask
import com.weltatix.jike.core.util.RxUtil
import io.reactivex.Observable

/**
 * Picture work done off the main thread.
 */
object RxPicture {

    /**
     * Blurs [bitmap] with the given radius on the io scheduler; the result arrives on the main
     * thread.
     */
    @JvmStatic
    fun blurImage(bitmap: Bitmap, radius: Int): Observable<Bitmap> = RxUtil.io(AsyncTask { BitmapBlur(bitmap).blur(radius) })
}
