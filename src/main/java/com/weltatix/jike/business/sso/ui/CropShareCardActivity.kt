/*
 * Makes a share card whose picture area can be cropped and changed. A subclass supplies the crop
 * view, and may supply a card padding and a Glide transformation. setupPictures picks one picture
 * and stores its height-to-width ratio in cropRatio. It loads the picture into the crop view and
 * attaches a tap menu for editing, switching or removing the picture. setupShareHelper uses
 * cropRatio to resize the view, and runs again on every window size change. An edited picture
 * comes back through UCrop into onActivityResult, which reloads the view from the cropped file.
 */
package com.weltatix.jike.business.sso.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import com.bumptech.glide.load.Transformation
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.Picture
import com.weltatix.jike.glide.ReadyCallback
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.DialogUtil.showItemsDialog
import com.weltatix.jike.helper.ImageUtil
import com.weltatix.jike.model.api.BitmapApi
import com.weltatix.jike.widget.view.CropImageView
import com.yalantis.ucrop.UCrop
import io.belvinor.android.sdk.core.view.doOnLayoutSizeChange
import io.belvinor.jellow.R

abstract class CropShareCardActivity : ShareCardActivity() {

    /**
     * A value of -1 means no picture has been set up yet, so setupShareHelper leaves the view
     * height alone.
     */
    private var cropRatio = -1f

    protected abstract fun getCropView(): CropImageView

    protected open fun getCardPadding(): Int = 0

    protected open fun getCropTransformation(): Transformation<Bitmap>? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful UCrop result replaces the picture; a cancelled crop changes nothing.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            val output = data?.let { UCrop.getOutput(data) }
            if (output != null) {
                RgGlideRequests.with(this)
                        .load(output.toString())
                        .into(getCropView())
            }
        } else if (resultCode == UCrop.RESULT_ERROR && data != null) {
            UCrop.getError(data)?.let {
                val msg = it.localizedMessage
                Toaster.showText(msg)
                return
            }
        }
    }

    override fun setupContent() {
        super.setupContent()
        // Layout size changes re-run the height calculation, so the crop view keeps its ratio
        // after a resize.
        window.decorView.doOnLayoutSizeChange {
            setupShareHelper()
        }
    }

    private fun setupShareHelper() {
        if (cropRatio != -1f) {
            val cropView = getCropView()
            // Height is the card's inner width times cropRatio. For example, a screen width of
            // 1080, padding 20 and ratio 0.5625 give (1080 - 40) * 0.5625 = 585.
            cropView.layoutParams.height = ((DisplayUtil.screenWidth - getCardPadding() * 2) * cropRatio).toInt()
            cropView.requestLayout()
        }
    }

    protected fun setupPictures(pictures: List<Picture>, pic: String?, index: Int) {
        if (pictures.isEmpty() && pictures.size < index && TextUtils.isEmpty(pic)) {
            Logger.e("Error when setup pic")
            return
        }
        val cropView = getCropView()
        // cropRatio is height / width
        val imageUrl: String? = if (pictures.isNotEmpty()) {
            val picture = pictures[index]
            cropView.translate(picture.cropperPosX, picture.cropperPosY)
            val isLongPicture = picture.isLong()
            cropRatio = if (!isLongPicture) picture.height.toFloat() / picture.width else 0.5625f
            if (isLongPicture) picture.preferMiddleUrl() else picture.picUrl
        } else {
            cropRatio = 0.5625f
            pic
        }
        // Caps the height at 16/9 of the width. For example, a 1000x2000 picture that is not long
        // gives a ratio of 2.0, which is cut to about 1.78.
        cropRatio = Math.min(cropRatio, 1.7777778f)
        setupShareHelper()
        val request = RgGlideRequests.with(this@CropShareCardActivity)
                .asBitmap()
                .load(imageUrl)
                .placeholder(R.color.image_placeholder)
                .listenReady(object : ReadyCallback {
                    override fun onReady() {
                        this@CropShareCardActivity.onBitmapReady()
                    }
                })
        getCropTransformation()?.let {
            request.transform(it)
        }
        request.enableLayoutListener().into(cropView)

        // Keeps the current ratio so that the edit action crops with the ratio shown now.
        val ratio = cropRatio
        if (pictures.isEmpty()) {
            return
        }
        // Menu indexes depend on the number of pictures. With several pictures they are 0 edit, 1
        // change, 2 remove. With one picture they are 0 edit, 1 remove, which is why which == 1
        // hides the view in that case.
        val actions = mutableListOf<String>()
        actions += "编辑图片"
        if (pictures.size > 1) {
            actions += "换张图片"
        }
        actions += "取消图片"
        RxView.clicks(cropView).doOnNext {
            ServiceHub.statService.trackClick(ClientItem(), "pic_card_more_operate")
            showItemsDialog(this, actions, "") { _, which ->
                when (which) {
                    0 -> if (imageUrl != null) saveImage(imageUrl, ratio)
                    1 -> if (pictures.size > 1) showPagePicker(pictures, pic) else cropView.visibility = View.GONE
                    2 -> cropView.visibility = View.GONE
                }
                ServiceHub.statService.trackClickWithMap(ClientItem(), "pic_card_more_operate", mapOf("action" to actions[which]))
            }
        }.subscribe()
    }

    private fun showPagePicker(pictures: List<Picture>, pic: String?) {
        val pages = ArrayList<String>()
        // Page labels count from 1, while the index passed back to setupPictures counts from 0.
        for (i in 1..pictures.size) {
            pages.add(i.toString())
        }
        showItemsDialog(this, pages, "选择第几张图片？") { _, which ->
            setupPictures(pictures, pic, which)
        }
    }

    /**
     * The picture is first downloaded to the gallery, then the saved file is opened in the crop
     * screen with the given ratio.
     */
    private fun saveImage(imageUrl: String, cropRatio: Float) {
        ImageUtil.downloadToGallery(imageUrl, true).doOnNext { file ->
            Navigator.cropImageFile(this, file, cropRatio)
        }.subscribe({}, { Logger.e("Error when download image") })
    }
}
