/*
 * Whenever any dialog it is attached to is cancelled, posts a WebButton.shown() event on the event
 * bus.
 */
package com.weltatix.jike.global

import android.content.DialogInterface
import com.weltatix.jike.business.web.hybrid.WebButton
import com.weltatix.jike.global.bus.EventBusHelper

object HybridCancelListener : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        EventBusHelper.post(WebButton.shown())
    }
}
