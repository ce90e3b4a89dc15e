package com.weltatix.jike.core.contract

interface KeyValueStore : Component {

    /**
     * With the default no-op put, the size stays at zero.
     */
    fun size(): Int {
        return 0
    }

    /**
     * @param k to store a key value pair
     * @param value a value to store under with key
     */
    fun put(k: String, value: String?): KeyValueStore {
        // Returning this allows chained put calls.
        return this
    }

    /**
     * is the key value write enabled
     */
    fun setEnabled(enabled: Boolean) {
    }

    /**
     * clear the whole key-value store
     */
    fun clear() {
    }

    class KeyValueStoreImpl : KeyValueStore
}
