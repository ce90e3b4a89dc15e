package com.weltatix.jike.widget.view.swipe

import com.weltatix.jike.core.ServiceHub
import io.belvinor.android.sdk.core.attr.dipToPx

object SwipeDimens {
    /**
     * Width of the left strip, in pixels, where a touch can start a swipe; converted from dips
     * once.
     */
    val edgeSize = dipToPx(ServiceHub.application, 15F)
}
