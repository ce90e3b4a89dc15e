/*
 * Holds the per-level vertical step and elevation step of the card stack, converted from dip
 * values once.
 */
package com.weltatix.jike.business.media.card.swip

import com.weltatix.jike.core.ServiceHub
import io.belvinor.android.sdk.attr.dip

object SwipeCardDimens {
    val stackOffsetY = ServiceHub.application.dip(15)
    val stackOffsetZ = ServiceHub.application.dip(0.5f).toInt()
}
