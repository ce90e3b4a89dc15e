/*
 * Both functions are expression bodies with no logic of their own, so they behave exactly like the
 * functions they call.
 */
package com.weltatix.jike.helper

import android.view.View
import com.uber.autodispose.ObservableSubscribeProxy
import com.weltatix.jike.core.domain.DataWrapper
import io.reactivex.Observable

// The forms some callers use for unwrapData() and bindLifecycle(view).
fun <T> Observable<out DataWrapper<T>>.mapData(): Observable<T> = unwrapData()

fun <T> Observable<T>.bindView(view: View): ObservableSubscribeProxy<T> = bindLifecycle(view)
