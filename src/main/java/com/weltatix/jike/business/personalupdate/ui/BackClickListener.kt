/*
 * Forwards every click on its view to the supplied back callback.
 */
package com.weltatix.jike.business.personalupdate.ui

import android.view.View

class BackClickListener(private val back: () -> Unit) : View.OnClickListener {

    override fun onClick(v: View) {
        back()
    }
}
