/*
 * Copies a file that was cached earlier under SaveFileHandler's cache directory, named by the
 * payload's file id, into a new temporary image file once storage permission is granted. Control
 * runs from payload conversion to the permission request, then to a copy on the IO thread
 * transformer. The success callback and the media scanner broadcast then run in doOnNext after the
 * copy. A denied permission, a missing id or a path that resolves outside the cache directory
 * resolves the page callback with an error instead.
 */
package com.weltatix.jike.business.web.hybrid.handler

import android.content.Intent
import android.net.Uri
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.FileUtil
import com.weltatix.jike.core.util.PermissionUtil
import com.weltatix.jike.core.util.RxUtils
import com.weltatix.jike.helper.ImageUtil
import com.weltatix.jike.hybrid.HybridAction
import com.weltatix.jike.hybrid.HybridBridge
import com.weltatix.jike.hybrid.HybridError
import com.weltatix.jike.hybrid.HybridHandler
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import java.io.File

class LocalServerFileHandler(host: HybridBridge) : HybridHandler(host) {
    override fun handleAction(action: HybridAction) {
        val payload = JsonUtil.convert(action.payload, HybridPayloadLocalServerFile::class.java)
        if (payload == null) {
            Logger.tag("Hybrid")
                    .error("invalid payload")
            return
        }
        // Local helper so every error path resolves the same callback type and context the page
        // sent.
        fun sendError() {
            host.dispatchAction(HybridAction.resolveError(action.callbackType(), HybridError(), action.callbackContext()))
        }
        ServiceHub.permissionService.request(ContextUtils.getActivity(host.context), *PermissionUtil.storagePermissions)
                .subscribe(Consumer {
                    // File(cacheDir, id) joins the id without restricting it, so an id containing
                    // ".." could name a file elsewhere; isInCacheDir checks the resolved path
                    // before copying.
                    val tempFile = payload.fileId?.let { id -> File(SaveFileHandler.cacheDir, id) }
                    // `it` is the permission result, and all three conditions must hold before any
                    // copy starts.
                    if (it && tempFile != null && isInCacheDir(tempFile)) {
                        Observable.fromCallable<File> {
                            val imageFile = ImageUtil.createTempImageFile(tempFile.extension, false)
                            FileUtil.copyFile(tempFile, imageFile)

                            return@fromCallable imageFile
                        }
                                .compose(RxUtils.ioThreadTransformer<File>())
                                .doOnNext(Consumer {
                                    // The callback is resolved with the copy's file only broadcast
                                    // to the scanner, not returned to the page.
                                    host.dispatchAction(HybridAction.resolveSuccessResult(action.callbackType(), action.callbackContext()))
                                    host.context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(it)))
                                })
                                .subscribe()
                    } else {
                        sendError()
                    }
                })
    }

    private fun isInCacheDir(file: File): Boolean {
        return try {
            // The trailing separator makes the prefix match whole directory names. For example,
            // base /data/cache/ accepts /data/cache/a but rejects /data/cache2/a.
            val base = File(SaveFileHandler.cacheDir, ".").canonicalPath + File.separator
            file.canonicalPath.startsWith(base)
        } catch (e: Exception) {
            // A failure while resolving canonical paths counts as outside the directory.
            false
        }
    }
}
