@file:JvmName("c")

package io.reactivex.g

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.BiFunction

/**
 * @see [Observable.zipWith]
 */
inline fun <T, U> Observable<T>.a(
    other: ObservableSource<U>): Observable<Pair<T, U>> =
    zipWith(other, BiFunction<T, U, Pair<T, U>> { t, u -> Pair(t, u) })
