/*
 * Click listener that dismisses the given dialog, whichever view was clicked.
 */
package com.weltatix.jike.global

import android.app.Dialog
import android.view.View

class DismissClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(it: View) {
        dialog.dismiss()
    }
}
