/*
 * Decodes a base64 file from the page payload and saves it under a cache directory. It then
 * resolves the page callback with a result built from the saved value, or with an error of code 0
 * carrying the exception message. A payload that fails to convert is dropped without a log or a
 * callback.
 */
package com.weltatix.jike.business.web.hybrid.handler

import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.core.util.AppDirectories
import com.weltatix.jike.helper.ImageUtil
import com.weltatix.jike.hybrid.HybridAction
import com.weltatix.jike.hybrid.HybridBridge
import com.weltatix.jike.hybrid.HybridError
import com.weltatix.jike.hybrid.HybridHandler
import io.reactivex.functions.Consumer

class SaveFileHandler(host: HybridBridge) : HybridHandler(host) {

    companion object {
        /**
         * Computed once on first use of the companion and read by LocalServerFileHandler, so files
         * saved here can later be found there by id.
         */
        val cacheDir = AppDirectories.getCacheDir()
    }

    override fun handleAction(action: HybridAction) {
        val payload = JsonUtil.convert(action.payload, HybridPayloadBinaryFile::class.java)
        payload?.let {
            ImageUtil.saveBase64Image(it.file, cacheDir)
                    .doOnSuccess(Consumer {
                        host.dispatchAction(HybridAction.resolveSuccessPayload(action.callbackType(), HybridResultBinaryFile(it), action.callbackContext()))
                    })
                    .doOnError(Consumer {
                        host.dispatchAction(HybridAction.resolveError(action.callbackType(), HybridError.withCodeAndDescription(0, "Error ${it.message}"), action.callbackContext()))
                    })
                    .subscribe(Consumer { }, Consumer { })
        }
    }
}
