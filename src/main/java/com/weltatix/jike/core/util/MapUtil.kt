/*
 * Creates a HashMap-backed DefaultValueMap, so reading an absent key stores defaultFactory's
 * value.
 */
package com.weltatix.jike.core.util

object MapUtil {
    @JvmStatic
    fun <K, V> newDefaultValueMap(defaultFactory: () -> V): MutableMap<K, V> {
        return DefaultValueMap(HashMap(), defaultFactory)
    }
}
