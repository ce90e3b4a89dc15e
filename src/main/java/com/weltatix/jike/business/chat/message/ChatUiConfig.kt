package com.weltatix.jike.business.chat.message

import com.weltatix.jike.ui.image.ImageOptions

object ChatUiConfig {
    /**
     * Plain fit-center image options with no placeholder or animation, for images shown in
     * dialogs.
     */
    fun createDialogConfig(): ImageOptions = ImageOptions.builder()
        .showPlaceholder(false)
        .animate(false)
        .fitCenter()
        .build()!!
}
