/*
 * Holds a list of emoji strings, which is empty by default.
 */
package com.weltatix.jike.data.server.meta.dynamicconfig

import androidx.annotation.Keep

@Keep
class DcStory {
    var emojis: List<String> = mutableListOf()
}
