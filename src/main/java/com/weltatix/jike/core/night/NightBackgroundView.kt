/*
 * Views that reapply their night colors and keep actions to replay.
 */
package com.weltatix.jike.core.night

import androidx.annotation.ColorRes

interface NightBackgroundView {
    fun refreshNightTheme()

    fun addNightAction(action: () -> Unit)

    fun setBackgroundColorRes(@ColorRes color: Int)
}
