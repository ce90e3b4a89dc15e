/*
 * Each emission flips the stored boolean "rgwatcher_show_error_network_notification" (default
 * false), shows a toast and passes the new value to the callback, which DebugActivity uses to
 * relabel its button.
 */
package com.weltatix.jike.business.debug.ui

import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.toast.Toaster
import io.reactivex.functions.Consumer

class ErrorNetworkToggleListener(private val callback: (Boolean) -> Unit) : Consumer<Any> {
    override fun accept(t: Any) {
        val existingValue = ServiceHub.storeService.getOrDefault("rgwatcher_show_error_network_notification", false)
        ServiceHub.storeService.put("rgwatcher_show_error_network_notification", !existingValue)
        Toaster.showText(if (!existingValue) "已关闭网络错误提醒" else "开启网络错误提醒")
        callback(!existingValue)
    }

}
