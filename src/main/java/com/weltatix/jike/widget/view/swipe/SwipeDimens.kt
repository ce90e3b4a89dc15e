/*
 * Holds the width of the left-edge strip where a swipe may start, computed once from 15 dip.
 */
package com.weltatix.jike.widget.view.swipe

import com.weltatix.jike.core.ServiceHub
import io.belvinor.android.sdk.attr.dip

object SwipeDimens {
    val edgeSize = ServiceHub.application.dip(15F)
}
