/*
 * Adapts a no-argument lambda to DialogInterface.OnCancelListener, running it on each cancel.
 */
package com.weltatix.jike.view.widget.dialog

import android.content.DialogInterface

class CancelCallbackWrapper(
    private val callback: () -> Unit
) : DialogInterface.OnCancelListener {

    override fun onCancel(di: DialogInterface) {
        callback.invoke()
    }

}
