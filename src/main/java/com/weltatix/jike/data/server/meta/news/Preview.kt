/*
 * Holds a title, an optional picture, an icon url and an optional description.
 */
package com.weltatix.jike.data.server.meta.news

import androidx.annotation.Keep
import com.weltatix.jike.data.server.meta.Picture
import com.weltatix.jike.data.server.meta.type.TypeNeo

/**
 * 卡片，链接
 */
@Keep
class Preview : TypeNeo() {
    var title: String = ""
    var picture: Picture? = null
    var iconUrl: String = ""
    var description: String? = null
}
