/*
 * Thin Kotlin wrappers that forward to RxUtils, so the threading and lifecycle rules live in one
 * place. Only bindLifecycleWithContext adds logic of its own: it looks through context wrappers
 * for a lifecycle owner before binding.
 */
package com.weltatix.jike.core.util

import android.content.Context
import android.content.ContextWrapper
import androidx.lifecycle.LifecycleOwner
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.AutoDisposeConverter
import com.uber.autodispose.ScopeProvider
import com.weltatix.jike.core.domain.DataWrapper
import com.weltatix.jike.core.function.AsyncTask
import io.reactivex.Observable
import io.reactivex.ObservableTransformer

/**
 * Kotlin-side helpers for Rx chains; see [RxUtils].
 */
object RxUtil {

    @JvmStatic
    fun <T> io(): ObservableTransformer<T, T> = RxUtils.ioThreadTransformer()

    /**
     * Runs the task on the io scheduler and delivers its result on the main thread.
     */
    @JvmStatic
    fun <T> io(task: AsyncTask<T>): Observable<T> = RxUtils.rxCreateFromCallable(task)

    @JvmStatic
    fun <T> unwrapData(): ObservableTransformer<DataWrapper<T>, T> = RxUtils.dataTransformer()

    @JvmStatic
    fun <T> bindLifecycle(owner: LifecycleOwner): AutoDisposeConverter<T> = RxUtils.autoDispose(owner)

    /**
     * Binds to the lifecycle owner behind the context (an activity, possibly wrapped); a context
     * without one leaves the subscription unbound.
     */
    @JvmStatic
    fun <T> bindLifecycleWithContext(context: Context): AutoDisposeConverter<T> {
        var c: Context? = context
        // Steps down through ContextWrapper.baseContext until a LifecycleOwner turns up; a base
        // that is not a wrapper, such as the one under the application context, ends the walk with
        // null.
        while (c != null && c !is LifecycleOwner) {
            c = (c as? ContextWrapper)?.baseContext
        }
        // With UNBOUND the subscription is never disposed automatically, so the caller has to
        // dispose it.
        return if (c is LifecycleOwner) bindLifecycle(c) else AutoDispose.autoDisposable(ScopeProvider.UNBOUND)
    }
}
