/*
 * Delegates each TrackStore call directly to the default MmkvStore, adding no logic, defaults or
 * type conversion of its own.
 */
package com.weltatix.jike.global.router

import com.weltatix.jike.core.contract.TrackStore
import com.weltatix.jike.helper.MmkvStore

class PreferenceBridge : TrackStore {

    private val store = MmkvStore.getDefault()

    override fun remove(key: String) {
        store.remove(key)
    }

    override fun contains(key: String): Boolean {
        return store.contains(key)
    }

    override fun <T> getOrDefault(key: String, default: T): T {
        return store.getOrDefault(key, default)
    }

    override fun <T> get(key: String, clazz: Class<T>): T? {
        return store.get(key, clazz)
    }

    override fun <T> put(key: String, value: T) {
        store.put(key, value)
    }
}
