@file:JvmName("a_2")

package io.reactivex.g

import io.reactivex.Observable

/**
 * @see [Observable.fromIterable]
 */
inline fun <T> Iterable<T>.a(): Observable<T> = Observable.fromIterable(this)
