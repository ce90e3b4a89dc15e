/*
 * Opens the media picker, decodes a QR code from the chosen picture, and returns the text as
 * RESULT_OK with a "data" extra. That result is the one ScanActivity reads in onActivityResult. An
 * empty pick, a picker error or completion without a value just finishes, so the caller receives a
 * non-OK result.
 */
package com.weltatix.jike.business.scan

import android.app.Activity
import android.content.Intent
import com.weltatix.jike.business.picture.model.PictureChoice
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.QrCodeHelper
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.helper.showTipsDialog
import com.weltatix.jike.helper.withLoadingDialog
import com.weltatix.jike.ui.activity.ViewCacheActivity
import io.reactivex.functions.Function

class SelectImageDecodeActivity : ViewCacheActivity() {

    private var fromCamera = false

    override fun checkIntent(intent: Intent): Boolean {
        fromCamera = intent.getBooleanExtra("tag", false)
        return super.checkIntent(intent)
    }

    override fun setupContent() {
        super.setupContent()

        PictureChoice.createWithConfirm(null, 1)
                .apply {
                    showPreview = false
                    visible = false
                }
                .let { Navigator.requestMediaPickList(this, it) }
                .map(FirstItemMapper)
                .doOnSuccess { onImagePicked(it) }
                .doOnError { finish() }
                .doOnComplete { finish() }
                .bindLifecycle(this)
                .subscribe()
    }

    private object FirstItemMapper : Function<List<String>, String> {
        override fun apply(it: List<String>): String = it.first()
    }

    private fun onImagePicked(picturePath: String) {
        // Decoding runs under a loading dialog and is disposed with this activity.
        QrCodeHelper.readQrCodeFromUrl(this, picturePath)
                .withLoadingDialog(this)
                .doOnNext { onQrDecoded(it) }
                .doOnError { showTipsDialog("未识别二维码", onOk = { finish() }, onCancel = { finish() }) }
                .bindLifecycle(this)
                .subscribe()
    }

    private fun onQrDecoded(qrCode: String) {
        setResult(Activity.RESULT_OK, Intent().putExtra("data", qrCode))
        finish()
    }
}
