/*
 * A ClientItem that carries only a nullable picture url.
 */
package com.weltatix.jike.data.server.meta.news

import androidx.annotation.Keep
import com.weltatix.jike.data.client.ClientItem

@Keep
class Icon() : ClientItem() {
    var picUrl: String? = null
}
