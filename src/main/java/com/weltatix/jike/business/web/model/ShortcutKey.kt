/*
 * Pairs a key with optional data. shortcuts() builds the "shortcuts" key with no data.
 */
package com.weltatix.jike.business.web.model

class ShortcutKey(private val data: Any?, private val key: String) {

    companion object {
        @JvmStatic
        fun shortcuts() = ShortcutKey(null, "shortcuts")
    }
}
