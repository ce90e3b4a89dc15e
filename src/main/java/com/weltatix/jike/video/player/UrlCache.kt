/*
 * Keyed store of UrlFactory instances with insert, membership check and lookup.
 */
package com.weltatix.jike.video.player

import com.weltatix.jike.video.player.url.UrlFactory

interface UrlCache {

    fun put(key: String, urlFactory: UrlFactory)

    fun containsKey(key: String): Boolean

    operator fun get(key: String): UrlFactory?
}
