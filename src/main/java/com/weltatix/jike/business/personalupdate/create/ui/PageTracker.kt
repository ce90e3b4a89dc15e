/*
 * Holds a switchable enabled flag with a context and a page-name supplier.
 */
package com.weltatix.jike.business.personalupdate.create.ui

import android.content.Context

class PageTracker(private val context: Context, private val pageNameFunc: () -> String) {

    private val maxLength = 8000
    var enabled: Boolean = false

    // The create-post presenter's name for the setter.
    @JvmName("applyEnabled")
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
