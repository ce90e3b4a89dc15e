/*
 * Hosts the scan fragment and takes decoded text from two sources: the camera callback, or an
 * album image decoded by SelectImageDecodeActivity. Both sources pass through handleScanResult.
 * The "tag" extra decides what happens next. When it is true, the text goes back to the caller as
 * a RESULT_OK intent with a "data" extra. Otherwise ScanLauncher opens the result and this
 * activity finishes. A camera error is logged and the page closes.
 */
package com.weltatix.jike.business.scan

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.camera.contract.CameraException
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.scan.ScanFragment
import com.weltatix.jike.scan.ScanListener
import com.weltatix.jike.ui.activity.ViewCacheActivity
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

class ScanActivity : ViewCacheActivity(), ScanListener {

    override fun getLayoutResId(): Int
        = R.layout.activity_scan

    override fun getPageName(): String
        = "SCAN_CODE"

    private lateinit var scanFragment: ScanFragment

    private var fromCamera = false

    override fun checkIntent(intent: Intent): Boolean {
        // A missing extra reads as false, meaning the result is displayed through ScanLauncher
        // rather than returned to a caller.
        fromCamera = intent.getBooleanExtra("tag", false)
        return super.checkIntent(intent)
    }

    override fun setupContent() {
        super.setupContent()
        // The cast throws if the fragment under scan_fragment is not a ScanFragment. The listener
        // is set right away so that camera results reach onScanResult.
        this.scanFragment = this.supportFragmentManager.findFragmentById(R.id.scan_fragment) as ScanFragment
        scanFragment.setResultListener(this)
        tvToolbarAction.setText(R.string.album)
        // The flag is forwarded as the picker's own "tag". The decoded text comes back through
        // onActivityResult, and the click subscription lives only as long as this activity.
        RxView.clicks(tvToolbarAction)
                .map(AnyToUnit)
                .bindLifecycle(activity())
                .subscribe {
                    startActivityForResult(Intent(this@ScanActivity, SelectImageDecodeActivity::class.java).putExtra("tag", fromCamera), 1)
                    ServiceHub.statService.trackClickArgs(PageTrack.of("scan_code_from_album", getCurrentPageName()))
                }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, or a result with no "data" string, is ignored and the scanner stays
        // open.
        if (resultCode == Activity.RESULT_OK) {
            data?.getStringExtra("data")?.let {
                handleScanResult(it)
            }
        }
    }

    override fun onScanResult(text: String) {
        handleScanResult(text)
    }

    @BindView(R.id.tvToolbarAction)
    lateinit var tvToolbarAction: TextView

    /**
     * Example: with fromCamera true, the text becomes setResult(RESULT_OK, data=text) and finish.
     * With it false, ScanLauncher chooses between link routing and the text page, and finish runs
     * through the callback.
     */
    private fun handleScanResult(text: String) {
        if (fromCamera) {
            returnResult(text)
        } else {
            ScanLauncher.openScanResult(text, this, getCurrentPageName()) { this@ScanActivity.finish() }
        }
    }

    /**
     * Treated as a camera permission problem: after logging, applyNightMode shows a toast and
     * closes the activity.
     */
    override fun onCameraError(exception: CameraException) {
        Logger.instance().logError(exception)
        applyNightMode()
    }

    private fun returnResult(text: String?) {
        setResult(Activity.RESULT_OK, Intent().putExtra("data", text))
        finish()
    }

    override fun isStatusBarDarkText(): Boolean {
        return false
    }

    override fun isPageTrackingDisabled(): Boolean = true

    override fun setupToolbar(toolbar: Toolbar) {
        super.setupToolbar(toolbar)
        toolbar.setBackgroundColor(color(R.color.black_ar30))
    }

    override fun getIconColor(): Int {
        return this.color(R.color.white)
    }

    private fun applyNightMode() {
        Toaster.showText("请打开相机权限")
        finish()
    }

}
