/*
 * Holds an icon string and a url string, both defaulting to empty.
 */
package com.weltatix.jike.data.server.meta.configs

import androidx.annotation.Keep

@Keep
class DiscoveryExtraEntry {
    var icon: String = ""
    var url: String = ""
}
