/*
 * A tracking store whose defaults hold nothing: get returns null, getOrDefault its default,
 * contains false; TrackStoreImpl keeps all of these.
 */
package com.weltatix.jike.core.contract

interface TrackStore : Component {

    operator fun <T> get(key: String, clazz: Class<T>): T? = null

    fun <T> getOrDefault(key: String, default: T): T = default

    fun remove(key: String) {
    }

    fun <T> put(key: String, value: T) {
    }

    fun contains(key: String): Boolean = false

    class TrackStoreImpl : TrackStore
}
