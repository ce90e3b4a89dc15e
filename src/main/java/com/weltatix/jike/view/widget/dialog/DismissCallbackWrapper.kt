/*
 * Adapts a no-argument lambda to DialogInterface.OnDismissListener, running it whenever the dialog
 * is dismissed.
 */
package com.weltatix.jike.view.widget.dialog

import android.content.DialogInterface

class DismissCallbackWrapper(
    private val callback: () -> Unit
) : DialogInterface.OnDismissListener {

    override fun onDismiss(di: DialogInterface) {
        callback.invoke()
    }

}
