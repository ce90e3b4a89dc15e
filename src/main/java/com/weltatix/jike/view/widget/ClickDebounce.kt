/*
 * Turns a view's clicks into a Unit stream that emits on the main thread only after 400 ms (by
 * default) pass with no further click, so a burst of taps yields one event.
 */
package com.weltatix.jike.view.widget

import android.view.View
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

fun View.nonFastClicks(debounceMs: Long = 400L): Observable<Unit> {
    return RxView.clicks(this)
            .map(AnyToUnit).debounce(debounceMs, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
}
