/*
 * Describes one picture, built either from base64 image data or from a URL with optional middle
 * and watermark paths, together with a Bundle of extras naming the picture and its message.
 */
package com.weltatix.jike.textbuilder

import android.os.Bundle
import android.text.TextUtils
import com.weltatix.jike.business.picture.ui.PictureView
import com.weltatix.jike.helper.RegexPatterns
import com.weltatix.jike.ui.activity.RgGenericActivity

class PictureOption {
    var url: String = ""
        private set

    /**
     * 水印文件的路径
     */
    var watermark: String = ""
    var extraUrl: String? = null
    private var useOriginalUrl = false
    var base64Data: String = ""
        private set
    val activity: RgGenericActivity<*>
    private val extras = Bundle()
    var imageType: String = "jpeg"
        private set
    /**
     * Prefers the watermark path over url when it is non-empty, unless useOriginalUrl is true.
     */
    val displayUrl: String
        get() = if (useOriginalUrl) url else {
            if (TextUtils.isEmpty(watermark)) url else watermark
        }
    private var middleUrl: String = ""

    constructor(activity: RgGenericActivity<*>, base64ImageData: String) {
        this.activity = activity
        // The data-URI prefix is stripped from the stored data, but imageType is read from the
        // original argument, which still carries it; url stays empty.
        this.base64Data = base64ImageData.replace("data:image/.*;base64,".toRegex(), "")
        this.imageType = RegexPatterns.getImageExtension(base64ImageData)
    }

    constructor(activity: RgGenericActivity<*>, url: String, middleUrl: String?) {
        this.activity = activity
        this.url = url
        this.middleUrl = middleUrl ?: ""

        extras.putString("pic_url", url)
        // target_id and target_type are added only when the activity is a PictureView whose
        // picture data has a message.
        if (activity is PictureView) {
            val msg = activity.getPictureData().message
            if (msg != null) {
                extras.putString("target_id", msg.id)
                extras.putString("target_type", msg.type)
            }
        }
    }

    /**
     * Runs the URL constructor first, so extras are filled before the watermark is set.
     */
    constructor(activity: RgGenericActivity<*>, url: String, watermark: String, middleUrl: String) : this(activity, url, middleUrl) {
        this.watermark = watermark
    }

    fun hasBase64Data(): Boolean {
        return !TextUtils.isEmpty(this.base64Data)
    }
}
