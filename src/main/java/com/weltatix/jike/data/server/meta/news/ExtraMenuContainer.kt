/*
 * Wraps a list of ExtraMenu items that starts empty; the list reference itself cannot be
 * reassigned.
 */
package com.weltatix.jike.data.server.meta.news

import androidx.annotation.Keep
import com.weltatix.jike.data.server.meta.type.TypeNeo

@Keep
class ExtraMenuContainer() : TypeNeo() {
    val items = ArrayList<ExtraMenu>()
}
