/*
 * A news item with an optional picture, a picture count and an optional link preview.
 */
package com.weltatix.jike.data.server.meta.news

import androidx.annotation.Keep
import com.weltatix.jike.data.server.meta.Picture

@Keep
class NewsPost : NewsContent() {
    val picture: Picture? = null
    var pictureCount: Int = 0
    var preview: Preview? = null

    /**
     * Returns true when either a picture or a preview is present.
     */
    fun hasExtraContent(): Boolean = picture != null || preview != null
}
