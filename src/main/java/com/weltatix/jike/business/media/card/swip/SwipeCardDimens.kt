package com.weltatix.jike.business.media.card.swip

import com.weltatix.jike.core.ServiceHub
import io.belvinor.android.sdk.ktx.attr.dipToPx

/**
 * Offsets are converted from dp once, on first access, using the application context.
 */
object SwipeCardDimens {
    val stackOffsetY = ServiceHub.application.dipToPx(15)
    val stackOffsetZ = ServiceHub.application.dipToPx(0.5f).toInt()
}
