/*
 * Adapts the Cache contract onto one MmkvStore opened under the id "jike_cache". getList wraps the
 * read in an Observable from RxUtils and leaves subscribing to the caller. putList wraps the write
 * in a Callable and subscribes to it itself, so the caller gets nothing to wait on. put writes
 * straight to the store on the calling thread.
 */
package com.weltatix.jike.global.router

import com.weltatix.jike.core.contract.Cache
import com.weltatix.jike.core.function.AsyncTask
import com.weltatix.jike.core.util.RxUtils
import com.weltatix.jike.helper.MmkvStore
import io.reactivex.Observable

class CacheBridge : Cache {

    /**
     * Every method here shares this single store, so clear() removes both the lists and the single
     * values.
     */
    private val cache = MmkvStore.withId("jike_cache")

    override fun clear() {
        cache.clearAll()
    }

    override fun <T> getList(key: String, clazz: Class<T>): Observable<List<T>> {
        return RxUtils.rxCreateFromCallable(object : AsyncTask<List<T>> {
            override fun call(): List<T> {
                return cache.getList(key, clazz)
            }
        })
    }

    override fun <T> putList(key: String, list: List<T>) {
        // copied so later changes to the caller's list don't reach the background write
        val copy = ArrayList(list)
        RxUtils.createFromCallable(object : AsyncTask<Unit> {
            override fun call() {
                cache.put(key, copy)
            }
        }).subscribe()
    }

    override fun <T> put(key: String, value: T) {
        cache.put(key, value)
    }
}
