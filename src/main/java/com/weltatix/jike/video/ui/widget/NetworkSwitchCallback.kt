/*
 * Shows a centered toast from a string resource whenever called with false, meaning a non-Wi-Fi
 * network; true does nothing.
 */
package com.weltatix.jike.video.ui.widget

import com.weltatix.jike.core.function.ActionCallback
import com.weltatix.jike.core.toast.Toaster
import io.belvinor.jellow.R

/**
 * 切换到非 Wi-Fi 网络时提示用户
 */
internal object NetworkSwitchCallback : ActionCallback<Boolean> {
    override fun call(isWifiNetwork: Boolean) {
        if (!isWifiNetwork) {
            Toaster.showCenterRes(R.string.notice_switch_data_net)
        }
    }
}
