/*
 * Portrait card subtype that adds a list of picture URLs, empty by default.
 */
package com.weltatix.jike.data.server.meta.personal

import androidx.annotation.Keep

@Keep
class PicPortraitCard : BasePortraitCard() {
    var picUrls: List<String> = mutableListOf()
}
