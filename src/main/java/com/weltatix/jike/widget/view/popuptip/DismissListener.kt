/*
 * Resets the owning tip's showing flag to false whenever the popup window it is registered on
 * closes.
 */
package com.weltatix.jike.widget.view.popuptip

import android.view.View
import android.widget.PopupWindow

internal class DismissListener(
    private val placement: PopupTip.Placement,
    private val tip: PopupTip,
    private val view: View
) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        tip.showing = false
    }
}
