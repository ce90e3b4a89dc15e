/*
 * Shows short toasts through Toaster, using ServiceHub for delayed posting, a persisted counter
 * and network state. The success and fail helpers append a fixed resource suffix to the caller's
 * message.
 */
package com.weltatix.jike.helper

import androidx.annotation.StringRes
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.domain.ServerResponse
import com.weltatix.jike.core.domain.SuccessResponse
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.ResUtil
import io.belvinor.jellow.R

object ToastHelper {

    @JvmStatic
    fun showEmojiToastDelayed() {
        // The text is posted 500 ms later on the handler service instead of shown at once.
        ServiceHub.handlerService.postDelayed({ Toaster.showText("\ud83d\ude0f") }, 500)
    }

    @JvmStatic
    fun showUgcIncentiveToast(response: ServerResponse): Boolean {
        if (response !is SuccessResponse) {
            return false
        }
        val key = "toast_incentive_for_ugc"
        // The stored count caps the toast at two showings: 0 shows and stores 1, 1 shows and
        // stores 2, then every later call returns false.
        val count: Int = ServiceHub.storeService.getOrDefault(key, 0)
        if (count >= 2) {
            return false
        }
        ServiceHub.storeService.put(key, count + 1)
        Toaster.showText("\ud83d\ude0a\u671f\u5f85\u4f60\u7684\u6bcf\u4e00\u6b21\u53d1\u8a00")
        return true
    }

    @JvmStatic
    fun toastIfOffline() {
        if (!ServiceHub.networkService.isConnected) {
            Toaster.showRes(R.string.toast_network_unavailable)
        }
    }

    @JvmStatic
    fun showSuccessToast(@StringRes msgId: Int) {
        // The two strings are joined with no separator.
        val msg = String.format("%s%s"
                , ResUtil.getString(msgId)
                , ResUtil.getString(R.string.success))
        Toaster.showText(msg)
    }

    @JvmStatic
    fun showFailToast(@StringRes msgId: Int) {
        val msg = String.format("%s%s"
                , ResUtil.getString(msgId)
                , ResUtil.getString(R.string.fail))
        Toaster.showText(msg)
    }

}
