/*
 * Entry points for scanning. One starts the scanner from the toolbar, one scans for a value
 * returned to the caller, and one routes decoded text. Both scanning paths first go through
 * requestCameraPermission, where a denied permission becomes an IllegalStateException in the
 * stream. scanForResult chains three steps: the permission check, a launch of ScanActivity with
 * "tag" set to true that waits for its result, and extraction of the "data" string.
 */
package com.weltatix.jike.business.scan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.transfer.IntentResultHelper
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.global.Navigator
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

object ScanLauncher {

    @JvmStatic
    fun startScanFromToolbar(activity: Activity) {
        requestCameraPermission(activity)
                .subscribe({
                    activity.startActivity(Intent(activity, ScanActivity::class.java))
                    ServiceHub.statService.trackClickArgs(PageTrack.of("toolbar_scan", ServiceHub.statService.getContextName(activity)))
                }, { })
    }

    @JvmStatic
    fun openScanResult(text: String, activity: Activity, pageName: String, onFinish: (() -> Unit)?) {
        ServiceHub.statService.trackClickArgs(PageTrack.of("camera_scan_code", pageName).addParam("content" to text))

        // Text whose parsed intent has a host goes to the router, which receives onFinish.
        // Anything else, including a null parse, is shown on the plain text page, and onFinish
        // runs right after that page is opened.
        val intent = Navigator.parseIntent(text)
        // 能解析出带 host 的链接时交给路由处理
        if (intent?.data?.host != null) {
            Navigator.openUrlAsync(activity, text, onFinish)
        } else {
            Bundle().apply {
                putString("data", text)
                Navigator.openFragment(activity, ScanTextResultFragment::class.java, this)
                onFinish?.invoke()
            }
        }
    }

    /**
     * Emits the scanned text. It errors when permission is denied or when the returned Bundle
     * lacks "data", and emits nothing if the helper's Maybe completes empty.
     */
    fun scanForResult(activity: AppCompatActivity): Observable<String> {
        return requestCameraPermission(activity)
                .flatMapMaybe(ScanIntentMapper(activity))
                .map(ScanDataExtractor)
    }

    private class ScanIntentMapper(private val activity: AppCompatActivity) : Function<Boolean, Maybe<Bundle>> {
        /**
         * The Boolean can only be true here, because a false value already threw in the upstream
         * doOnNext.
         */
        override fun apply(it: Boolean): Maybe<Bundle> = buildScanIntent(it)

        private fun buildScanIntent(it: Boolean): Maybe<Bundle> {
            val intent = Intent(activity, ScanActivity::class.java).apply {
                putExtra("tag", true)
            }
            val helper = IntentResultHelper(activity)
            return helper.requestResult(intent)
        }
    }

    private fun requestCameraPermission(activity: Activity): Observable<Boolean> {
        // Example: the request emits false, doOnNext throws IllegalStateException, and subscribers
        // get onError instead of a value.
        return ServiceHub.permissionService.request(activity, *arrayOf(Manifest.permission.CAMERA))
                .doOnNext(PermissionGrantCheck)
    }

    private object PermissionGrantCheck : Consumer<Boolean> {
        override fun accept(it: Boolean) {
            assertGranted(it)
        }

        private fun assertGranted(it: Boolean) {
            if (!it) throw IllegalStateException()
        }
    }

    private object ScanDataExtractor : Function<Bundle, String> {
        override fun apply(it: Bundle): String = extractData(it)

        private fun extractData(it: Bundle): String = it.getString("data") ?: throw IllegalStateException()
    }
}
