/*
 * Debug screen for the scanner. Two switches read and write ScanConfig debug flags directly, and a
 * label reports the device's Camera2 hardware support level, looked up once when the view is
 * built.
 */
package com.weltatix.jike.business.debug.ui

import android.annotation.SuppressLint
import android.hardware.camera2.CameraCharacteristics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.weltatix.jike.AppResources
import com.weltatix.jike.camera.Camera2Helper
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.scan.utils.ScanConfig
import com.weltatix.jike.ui.fragment.BaseFragment
import com.weltatix.jike.view.widget.RgSettingTab
import io.belvinor.jellow.R
import io.reactivex.functions.Consumer

class DebugZxingFragment : BaseFragment() {

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_debug_zxing, container, false)
    }

    @SuppressLint("AutoDispose")
    override fun initView(view: View) {
        view.findViewById<LinearLayout>(AppResources.ViewIds.layContainer).apply {
            StatusBarUtils.setContentTopMargin(this)
        }

        // Each tab is seeded from the current ScanConfig value, then every toggle writes the new
        // boolean straight back, so changes apply without a save step.
        view.findViewById<RgSettingTab>(AppResources.ViewIds.debugSetting).run {
            setChecked(ScanConfig.isDebugZxingInfo)
            setSwCheckAction(Consumer { ScanConfig.isDebugZxingInfo = it })
        }
        view.findViewById<RgSettingTab>(AppResources.ViewIds.debugCameraUse).run {
            setChecked(ScanConfig.scanDebug)
            setSwCheckAction(Consumer { ScanConfig.scanDebug = it })
        }

        // Maps the level constant returned by Camera2Helper to a readable label; any value outside
        // the four listed falls to else and is shown as the literal text null.
        val level = when (Camera2Helper.getSupportedHardwareLevel(activity())) {
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED -> "LIMITED"
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL -> "FULL"
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY -> "LEGACY"
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3 -> "LEVEL_3"
            else -> {
                "null"
            }
        }
        // The label is set once here and is not refreshed while the page stays open.
        view.findViewById<TextView>(AppResources.ViewIds.tvLevel).text = "当前设备的 camera2 等级：$level"
    }

    override fun getPageName(): String = "调试扫码"

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
