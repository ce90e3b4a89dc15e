/*
 * Reacts to download-complete broadcasts and two custom upgrade actions, either installing the APK
 * at UpgradeManager.getApkPath() or storing a flag that turns off the upgrade dialog. A completed
 * download installs at once when UpgradeManager reports an upgrade in progress, clearing that
 * state first. Otherwise it installs only if the stored upgrade info says the APK is already
 * downloaded.
 */
package com.weltatix.jike.business.upgrade

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.data.server.response.UpgradeResponse
import com.weltatix.jike.upgrade.UpgradeManager
import java.io.File

class UpgradeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == action) {
            // The upgrading state is cleared before installing, so a second completion broadcast
            // skips this branch and goes on to the stored-info check.
            if (UpgradeManager.isUpgrading()) {
                UpgradeManager.setUpgrading(false)
                UpgradeManager.installApk(context, File(UpgradeManager.getApkPath()))
                return
            }
            val response = ServiceHub.storeService.get<UpgradeResponse>("upgrade_app_info", UpgradeResponse::class.java)
            if (response == null) {
                return
            }

            // 这是系统下载管理器在通知
            if (UpgradeManager.isApkDownloaded(response)) {
                Logger.debug("by system")
                UpgradeManager.installApk(context, File(UpgradeManager.getApkPath()))
            }
        } else if ("com.weltatix.jike.action.UPGRADE" == action) {
            Logger.debug("by user")
            UpgradeManager.installApk(context, File(UpgradeManager.getApkPath()))
        } else if ("com.weltatix.jike.action.UPGRADE_IGNORE" == action) {
            ServiceHub.storeService.put("upgrade_app_show_dialog", false)
        }
    }

    companion object
}
