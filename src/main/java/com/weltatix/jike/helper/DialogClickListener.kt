/*
 * Adapts a lambda to DialogInterface.OnClickListener, passing the dialog and the clicked index
 * through unchanged.
 */
package com.weltatix.jike.helper

import android.content.DialogInterface

internal class DialogClickListener(private val action: (DialogInterface, Int) -> Unit) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, check: Int) {
        action(dialogInterface, check)
    }
}
