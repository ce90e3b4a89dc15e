/*
 * Builds a new set of image options for dialogs on each call, with no placeholder, disabled and
 * fitting its content.
 */
package com.weltatix.jike.business.chat.message

import com.weltatix.jike.ui.image.ImageOptions

object ChatUiConfig {
    fun createDialogConfig(): ImageOptions = ImageOptions.builder()
        .setShowPlaceholder(false)
        .setEnabled(false)
        .setFitContent(true)
        .build()
}
