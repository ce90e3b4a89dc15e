/*
 * Wraps a mutable map so that reading an absent key first stores a value from defaultFactory.
 * Every other operation passes straight through to the wrapped map.
 */
package com.weltatix.jike.core.util

class DefaultValueMap<K, V>(private val map: MutableMap<K, V>, private val defaultFactory: () -> V) : MutableMap<K, V> {
    override val entries get() = map.entries

    override val keys get() = map.keys

    override val size get() = map.size

    override val values get() = map.values

    // 取不存在的 key 时，先用 defaultFactory 生成的值填上
    override fun get(key: K): V? {
        // Reading therefore changes the map: get("a") on an empty map adds "a" and size becomes 1.
        // A key already mapped to null keeps its null.
        if (!containsKey(key)) {
            map.put(key, defaultFactory())
        }
        return map[key]
    }

    override fun clear() = map.clear()

    override fun put(key: K, value: V) = map.put(key, value)

    override fun putAll(from: Map<out K, V>) = map.putAll(from)

    override fun remove(key: K) = map.remove(key)

    override fun containsKey(key: K) = map.containsKey(key)

    override fun containsValue(value: V) = map.containsValue(value)

    override fun isEmpty() = map.isEmpty()
}
