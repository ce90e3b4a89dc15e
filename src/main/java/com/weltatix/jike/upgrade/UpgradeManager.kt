/*
 * Checks the server for a newer app build, downloads the APK through the system DownloadManager to
 * one fixed external path, and later offers it for install. checkUpdate drives the flow: when a
 * response reports an update, it offers an already-verified APK through showUpgradeDialog, hands
 * off to the upgrade service on Wi-Fi, or shows a download dialog. The stored keys
 * "upgrade_app_info" and "upgrade_app_show_dialog" are state shared by checkUpdate,
 * showUpgradeDialog and promptPendingUpgrade. installApk gets the Android O unknown-sources
 * permission before it launches the package installer.
 */
package com.weltatix.jike.upgrade

import android.app.DownloadManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.fragment.app.FragmentActivity
import com.weltatix.jike.business.upgrade.UpgradePlaceholder
import com.weltatix.jike.core.BaseActivity
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.activity.ActivityTracker
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.toast.DialogManager
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.transfer.IntentResultHelper
import com.weltatix.jike.core.util.AndroidVersion
import com.weltatix.jike.core.util.AppDirectories
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.data.server.response.UpgradeResponse
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.helper.FileMd5Helper
import com.weltatix.jike.helper.NotificationHelper
import com.weltatix.jike.model.api.ConfigApi
import io.belvinor.jellow.R
import io.reactivex.Observable
import java.io.File

object UpgradeManager {

    /**
     * Process-wide because this is an object; nothing here changes it except setUpgrading.
     */
    private var upgrading = false

    fun setUpgrading(b: Boolean) {
        upgrading = b
    }

    fun isUpgrading() = upgrading

    @JvmStatic
    fun getApkPath(): String {
        // The single download target, shared by downloadApk, isApkDownloaded, showUpgradeDialog
        // and promptPendingUpgrade's later install.
        return AppDirectories.getExternalDir().path + "/update/upgrade.apk"
    }

    fun getDebugApkPath(): String {
        return AppDirectories.getExternalDir().path + "/debug/upgrade.apk"
    }

    /**
     * Returns the DownloadManager id from enqueue, or -1 when building or enqueuing the request
     * throws.
     */
    private fun downloadApk(url: String): Long {
        return try {
            val request = DownloadManager.Request(Uri.parse(url))
            request.setDestinationUri(Uri.fromFile(File(getApkPath())))
            request.allowScanningByMediaScanner()
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            request.setTitle("正在下载Jellow")
            val dm = ServiceHub.getApplication().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            dm.enqueue(request)
        } catch (e: Exception) {
            Logger.e(e.toString())
            -1L

        }
    }

    /**
     * Side effects run in doOnNext, so nothing happens until the caller subscribes, and the
     * response passes through unchanged. isFromSetting marks a manual check: it shows the
     * up-to-date toast, turns the prompt flag back on, and lets a non-forced update show a dialog.
     */
    fun checkUpdate(activity: BaseActivity, isFromSetting: Boolean): Observable<UpgradeResponse> {
        return ConfigApi.checkUpgrade()
                .doOnNext {
                    if (isFromSetting) DialogManager.dismissAll(activity)
                    if (!it.hasUpdate) {
                        if (isFromSetting) {
                            Toaster.showText("已经是最新版本")
                        }
                        return@doOnNext
                    }
                    if (isFromSetting) {
                        // A manual check turns the prompt back on even if it was switched off, so
                        // the later flag checks pass.
                        ServiceHub.storeService.put("upgrade_app_show_dialog", true)
                    }
                    // isApkDownloaded deletes a file whose MD5 does not match. An APK that matches
                    // is offered straight away, but only for forced updates or manual checks.
                    if (isApkDownloaded(it) && (it.forceUpdate || isFromSetting)) {
                        showUpgradeDialog()
                        return@doOnNext
                    }
                    // Automatic checks on Wi-Fi with auto-upgrade on (default true) hand off to
                    // the upgrade service and show no dialog.
                    if (ServiceHub.storeService.getOrDefault("wifi_auto_upgrade", true) && !isFromSetting && ServiceHub.networkService.isWifi) {
                        Navigator.startUpgradeService(activity)
                    } else {
                        if (!ServiceHub.storeService.getOrDefault("upgrade_app_show_dialog", true)) {
                            return@doOnNext
                        }
                        // Example: an automatic check off Wi-Fi with forceUpdate false returns
                        // here, while the same case with forceUpdate true reaches the dialog.
                        if (!it.forceUpdate && !isFromSetting) { // 如果不是强制更新且不是手动检查更新，不提示更新
                            return@doOnNext
                        }
                        DialogUtil.showUpgradeDialog(false, it) {
                            val downloadAction = {
                                Toaster.showText("正在下载Jellow")
                                downloadApk(it.downloadUrl)
                            }
                            // On mobile data the download needs a second confirmation; cancel does
                            // nothing.
                            if (!ServiceHub.networkService.isWifi) {
                                val dialog = DialogManager.createBuilderForContext(activity)
                                        .setTitle("版本更新")
                                        .setMessage("注意: 当前不是WiFi网络, 会消耗您的流量")
                                        .setPositiveButton(R.string.ok, { _, _ -> downloadAction() })
                                        .setNegativeButton(R.string.cancel, null)
                                        .create()
                                DialogManager.show(dialog)
                            } else {
                                downloadAction()
                            }
                        }
                    }
                }
                .doOnError {
                    // Only the dialogs are dismissed; the error still reaches the subscriber.
                    DialogManager.dismissAll(activity)
                }
    }

    private fun showDownloadedNotification(context: Context, versionInfo: UpgradeResponse) {
        val builder = NotificationHelper.createNotificationBuilder(context, "push")
        // Used as ticker, content text and first line of the expanded text.
        val title = String.format("新版本 %s 已经下载完成，点击安装", versionInfo.availableVersion)

        builder.setTicker(title)
        builder.setContentTitle("版本更新")
        builder.setContentText(title)

        val content = StringBuilder(title)
        // Release notes switch on the big-text style only when non-empty; otherwise the
        // notification stays single-line.
        if (!TextUtils.isEmpty(versionInfo.releaseNotes)) {
            content.append("\n\n").append(versionInfo.releaseNotes)
            val notificationStyle = NotificationCompat.BigTextStyle()
            notificationStyle.bigText(content.toString())
            builder.setStyle(notificationStyle)
        }

        val intent = Intent("com.weltatix.jike.action.UPGRADE")
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
        // Tapping sends the UPGRADE broadcast and dismissing sends UPGRADE_IGNORE. The two actions
        // differ, so both PendingIntents exist side by side under the same request code.
        builder.setContentIntent(PendingIntent.getBroadcast(context, 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT))
        builder.setDeleteIntent(PendingIntent.getBroadcast(context, 1001, Intent("com.weltatix.jike.action.UPGRADE_IGNORE"), PendingIntent.FLAG_UPDATE_CURRENT))

        val notification = builder.build()
        NotificationHelper.notify(context, 1001, notification)
    }

    fun showUpgradeDialog() {
        // Returns silently when no info is stored or prompts are off. Confirming installs whatever
        // file is at getApkPath, without checking its MD5 again.
        val upgradeInfo = ServiceHub.getStoreService().get("upgrade_app_info", UpgradeResponse::class.java) ?: return
        if (!ServiceHub.storeService.getOrDefault("upgrade_app_show_dialog", true)) return
        DialogUtil.showUpgradeDialog(true, upgradeInfo) {
            installApk(ServiceHub.getApplication(), File(getApkPath()))
        }
    }

    fun promptPendingUpgrade() {
        if (!ServiceHub.storeService.getOrDefault("upgrade_app_show_dialog", true)) return
        val info = ServiceHub.getStoreService().get("upgrade_app_info", UpgradeResponse::class.java)
        info?.let {
            // A forced update outside the first launch is announced on the event bus; a non-forced
            // update, or any update at first launch, gets a notification posted through the
            // handler service.
            if (info.forceUpdate && !ActivityTracker.instance.isFirstLaunch) {
                EventBusHelper.post(UpgradePlaceholder())
            } else {
                ServiceHub.getHandlerService().post {
                    showDownloadedNotification(ServiceHub.getApplication(), info)
                }
            }
        }
    }

    /**
     * True only for an existing file whose MD5 matches; a mismatching file is deleted, so later
     * calls return false until a new file is in place.
     */
    fun isApkDownloaded(versionInfo: UpgradeResponse): Boolean {
        val file = File(getApkPath())
        if (file.exists()) {
            if (FileMd5Helper.verifyMd5(versionInfo.md5, file)) {
                Logger.debug("already exist")
                return true
            } else {
                file.deleteRecursively()
            }
        }
        return false
    }

    /**
     * Returns quietly when the file is missing. On O and later without install permission, it
     * opens the unknown-sources settings screen.
     */
    fun installApk(context: Context, apkFile: File) {
        if (!apkFile.exists()) {
            return
        }

        if (AndroidVersion.isAtLeastO() && !context.packageManager.canRequestPackageInstalls()) {
            val uri = Uri.parse(String.format("package:%s", "io.belvinor.jellow"))
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri)
            val activity = ActivityTracker.instance.topActivity

            (activity as? FragmentActivity)?.let { theActivity ->
                IntentResultHelper(theActivity).requestResult(intent).doOnComplete {
                    // If permission is still denied, nothing happens and the install must be
                    // started again.
                    if (context.packageManager.canRequestPackageInstalls()) {
                        installApk(context, apkFile)
                    }
                }.subscribe()
                return
            }
            Navigator.startIntent(context, intent)
        } else {
            val installIntent = Intent(Intent.ACTION_VIEW)
            // NEW_TASK is needed because callers such as showUpgradeDialog pass the application
            // context.
            installIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            if (AndroidVersion.isAtLeastN()) {
                // On N and later the installer is granted read access to the URI from
                // SystemUtil.getUriForFile.
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            installIntent.setDataAndType(SystemUtil.getUriForFile(apkFile), "application/vnd.android.package-archive")
            Navigator.startIntent(context, installIntent)
        }
    }
}
