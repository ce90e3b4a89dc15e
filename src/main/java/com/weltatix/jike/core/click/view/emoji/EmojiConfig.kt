/*
 * Holds two process-wide emoji flags; Toaster reads enabled to decide whether toast text goes
 * through EmojiCompat.
 */
package com.weltatix.jike.core.click.view.emoji

object EmojiConfig {

    @JvmField
    var loaded: Boolean = false

    @JvmField
    var enabled = false
}
