/*
 * Acts on server codes carried by a ResponseWrapper by showing dialogs or reloading config on
 * whatever activity is on top. handleDialogEvent posts a task to ServiceHub.handler that runs 200
 * ms later. That task checks that the top activity is an RgGenericActivity, merges the event's
 * codes with its message, and passes each code to handleCode. handleCode maps one code to one
 * action and reports whether it showed a dialog.
 */
package com.weltatix.jike.business.main.ui

import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.activity.ActivityTracker
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.data.server.meta.DialogPayload
import com.weltatix.jike.event.ResponseWrapper
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.model.api.ConfigApi
import com.weltatix.jike.ui.activity.RgGenericActivity

object DialogCodeHandler {

    @JvmStatic
    fun handleDialogEvent(event: ResponseWrapper) {
        // The top activity is read when the delayed task runs, not when the event arrives, so the
        // dialog targets whatever is on top 200 ms later.
        ServiceHub.handler.postDelayed({
            ActivityTracker.instance.topActivity.run {
                if (this is RgGenericActivity<*>) {
                    // The primary code is appended to a copy of the code list, so the list is never empty
                    // afterwards and the isEmpty branch is not reached.
                    val codes = (event.codes + event.message).distinct()

                    var handledCount = 0
                    if (codes.isEmpty()) {
                        handleCode(this, event)
                    } else {
                        codes.forEach {
                            if (handleCode(this, event, it)) {
                                handledCount++
                            }
                        }
                    }
                    // More than one dialog is only logged; every code has already been handled by
                    // this point.
                    if (handledCount > 1) {
                        Logger.instance.e("dialog size of handle code is more than 1")
                    }
                } else {
                    Logger.instance.e("${ActivityTracker.instance.topActivity} is not RgGenericActivity")
                }
            }
        }, 200L)
    }

    /**
     * Returns true for E201, and for E202 even when the payload is null. Returns false for E204
     * and for any unknown code. With no explicit code, the response message is used.
     */
    private fun handleCode(activity: RgGenericActivity<*>, response: ResponseWrapper, code: String = response.message): Boolean {
        when (code) {
            "E201" -> {
                DialogUtil.showScreenNameEditDialog(activity)
                return true
            }
            "E202" -> {
                val payload = response.getAlert(DialogPayload::class.java)
                if (payload != null) {
                    DialogUtil.openDialogActivity(payload)
                }
                return true
            }
            "E204" -> {
                // The subscription result is not kept or observed. This code shows nothing, so it
                // returns false and is not counted as a dialog.
                ConfigApi.getConfigs("activityTabs").subscribe()
                return false
            }
        }
        return false
    }
}
