/*
 * Downloads the APK described by the stored upgrade info to the path from
 * UpgradeManager.getApkPath(), then prompts the pending upgrade. Each start with a non-null intent
 * runs downloadUpdate. Every early exit there calls stopSelf: a download already running, a
 * directory that can't be created, no stored info, an APK already present, or no network.
 * Otherwise DownloadCallable runs through RxUtils, and the service stops when it emits. The
 * downloading flag blocks a second download and is reset only in onDestroy, which also leaves the
 * event bus joined in onCreate. A FlagHolder event with enabled false stops the service.
 */
package com.weltatix.jike.business.upgrade

import android.content.Intent
import com.weltatix.jike.core.BaseService
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.function.AsyncTask
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.AppDirectories
import com.weltatix.jike.core.util.RxUtils
import com.weltatix.jike.data.server.response.UpgradeResponse
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.ImageUtil
import com.weltatix.jike.network.FlagHolder
import com.weltatix.jike.upgrade.UpgradeManager
import org.greenrobot.eventbus.Subscribe
import java.io.File

class UpgradeService : BaseService() {
    private var downloading = false

    override fun onCreate() {
        super.onCreate()

        EventBusHelper.register(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            downloadUpdate()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * 下载更新文件
     */
    private fun downloadUpdate() {
        if (downloading) {
            stopSelf()
            return
        }
        downloading = true

        val dir = File(AppDirectories.getExternalDir().path + "/update")
        if (!dir.exists()) {
            val suc = dir.mkdirs()
            if (!suc) {
                stopSelf()
                return
            }
        }

        val storeService = ServiceHub.storeService
        val response = storeService.get<UpgradeResponse>("upgrade_app_info", UpgradeResponse::class.java)
        if (response == null) {
            stopSelf()
            return
        }

        if (UpgradeManager.isApkDownloaded(response)) {
            UpgradeManager.promptPendingUpgrade()
            stopSelf()
            return
        }

        val apk = File(UpgradeManager.getApkPath())
        // Any earlier file or directory at the APK path is removed before the network check, so
        // even an offline start leaves nothing at that path.
        apk.deleteRecursively()

        if (!ServiceHub.networkService.isConnected) {
            stopSelf()
            return
        }

        RxUtils.createFromCallable(DownloadCallable(response, apk))
            .doOnNext { aBoolean ->
                if (aBoolean) {
                    Logger.info("download latest apk success")
                    // A successful download is checked again against the stored info before the
                    // dialog flag is set and the prompt shown. A false result only stops the
                    // service.
                    if (UpgradeManager.isApkDownloaded(response)) {
                        ServiceHub.storeService.put("upgrade_app_show_dialog", true)
                        UpgradeManager.promptPendingUpgrade()
                    }
                }
                stopSelf()
            }.subscribe()
    }

    override fun onDestroy() {
        super.onDestroy()

        downloading = false
        EventBusHelper.unregister(this)
    }

    @Subscribe
    fun onEvent(event: FlagHolder) {
        if (!event.enabled) {
            stopSelf()
        }
    }

    private class DownloadCallable(private val response: UpgradeResponse, private val file: File) : AsyncTask<Boolean> {
        override fun call(): Boolean {
            return download()
        }

        private fun download(): Boolean {
            val url = response.downloadUrl
            return ImageUtil.downloadFile(url, file)
        }
    }
}
