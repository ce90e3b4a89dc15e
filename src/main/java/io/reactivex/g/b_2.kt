package io.reactivex.g

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

object b_2 {
  /**
   * Items are paired by index, and the result ends once either source completes and has no more
   * items.
   */
  fun <T1, T2> a(source1: Observable<T1>,
      source2: Observable<T2>): Observable<Pair<T1, T2>> =
      Observable.zip(source1, source2, BiFunction<T1, T2, Pair<T1, T2>> { t1, t2 -> t1 to t2 })
}
