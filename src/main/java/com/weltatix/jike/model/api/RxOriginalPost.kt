/*
 * getLocationParams forwards to PostApi, passing the accurate flag and the returned Observable
 * through unchanged.
 */
package com.weltatix.jike.model.api

import io.reactivex.Observable

/**
 * Post helpers under the name the search pages call them by; see [PostApi].
 */
object RxOriginalPost {

    @JvmStatic
    fun getLocationParams(accurate: Boolean): Observable<Map<String, String>> = PostApi.getLocationParams(accurate)
}
