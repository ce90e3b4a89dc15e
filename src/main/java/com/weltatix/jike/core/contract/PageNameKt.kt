/*
 * Gives every View a read-only page name, asked from the stat service in ServiceHub on each read.
 */
package com.weltatix.jike.core.contract

import android.view.View
import com.weltatix.jike.core.ServiceHub

val View.currentPageName: String
    get() = ServiceHub.getStatService().getViewName(this)
