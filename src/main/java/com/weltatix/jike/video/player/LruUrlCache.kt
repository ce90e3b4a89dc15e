/*
 * Holds at most capacity factories, evicting in insertion order and releasing any factory it
 * evicts or does not store.
 */
package com.weltatix.jike.video.player

import com.weltatix.jike.video.player.url.UrlFactory

/**
 * 容量有限的 UrlFactory 缓存，满时先淘汰最早放入的条目
 */
class LruUrlCache(private val capacity: Int = 5) : UrlCache {
    private val entries = LinkedHashMap<String, UrlFactory>()

    override fun containsKey(key: String): Boolean {
        return entries.containsKey(key)
    }

    override fun put(key: String, urlFactory: UrlFactory) {
        if (!containsKey(key)) {
            while (entries.size >= capacity) {
                // get does not reorder entries. With capacity 5 and five keys, a sixth key evicts
                // and releases the first one put.
                entries.keys.firstOrNull()
                        ?.let { entries.remove(it) }
                        ?.release()
            }
            if (entries.size < capacity) {
                entries[key] = urlFactory
            }
        }
        // A put for an existing key keeps the stored factory, so a different instance is released.
        if (!entries.values.contains(urlFactory)) {
            // 没有进入缓存的 UrlFactory 直接释放
            urlFactory.release()
        }
    }

    override fun get(key: String): UrlFactory? {
        return entries[key]
    }
}
