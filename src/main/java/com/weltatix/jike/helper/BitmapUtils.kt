package com.weltatix.jike.helper

import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.textbuilder.PictureOption
import io.belvinor.jellow.R

/**
 * Saves the picture a viewer shows to the gallery.
 */
object BitmapUtils {

    /**
     * A base64 picture is decoded and saved; otherwise the display URL (the watermarked one when
     * there is one) is downloaded into the gallery. The result is told by a toast.
     */
    @JvmStatic
    fun saveImage(option: PictureOption) {
        val save = if (option.hasBase64Data()) ImageUtil.loadImageOption(option, false) else ImageUtil.downloadToGallery(option.displayUrl, false)
        save.bindLifecycleWithContext(option.activity)
                .subscribe({ Toaster.showRes(R.string.toast_picture_saved) }, {
                    Logger.logThrowable(it)
                    Toaster.showRes(R.string.image_decode_error)
                })
    }
}
