/*
 * Singleton click listener for btnCrash that throws IndexOutOfBoundsException on every click,
 * deliberately crashing the app as a test.
 */
package com.weltatix.jike.business.debug.ui

import android.view.View

class CrashClickListener private constructor() : View.OnClickListener {
    override fun onClick(v: View?) {
        throw IndexOutOfBoundsException("mock crash")
    }

    companion object {
        val instance: CrashClickListener by lazy {
            CrashClickListener()
        }
    }
}
