package com.weltatix.jike.core.contract

import io.reactivex.Observable

/**
 * By default nothing is stored: put and putList drop their data, and getList returns an empty list
 * whatever was put before.
 */
interface Cache : Component {

    /**
     * @param key a key to store a value
     * @param data a data to store
     */
    fun <T> put(key: String, data: T) {}

    /**
     * @param key a key to store a list value
     * @param list a data to store
     */
    fun <T> putList(key: String, list: List<T>) {}

    /**
     * @param key to fetch a list from cache
     * @param clazz the result list item type which is a serialized class
     * @return a list for different keys
     */
    fun <T> getList(key: String, clazz: Class<T>): Observable<List<T>> {
        // Emits one empty list and completes, so subscribers get a value rather than an error or
        // no emission.
        return Observable.just(ArrayList<T>())
    }

    /**
     * clear all cached data
     */
    fun clear() {}

    class CacheImpl : Cache
}
