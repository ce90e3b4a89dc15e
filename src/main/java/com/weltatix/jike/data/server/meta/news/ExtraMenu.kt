/*
 * A titled menu item with an optional icon url, an untyped payload and a url; the companion holds
 * two string constants.
 */
package com.weltatix.jike.data.server.meta.news

import androidx.annotation.Keep
import com.weltatix.jike.data.server.meta.type.TypeNeo

@Keep
class ExtraMenu : TypeNeo() {

    companion object {
        const val FEEDBACK = "FEEDBACK"
        const val URL = "URL"

    }

    var title: String = ""

    var iconUrl: String? = null

    var payload: Any? = null

    var url: String = ""
}
