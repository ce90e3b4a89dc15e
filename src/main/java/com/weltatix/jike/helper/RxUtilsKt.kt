/*
 * Kotlin extension helpers for RxJava streams: lifecycle binding through AutoDispose proxies built
 * by RxUtil, loading-dialog composition, unwrapping and side-processing of response payloads,
 * turning a Glide request into a Single, and dispose or emit calls that tolerate null or disposed
 * targets. Callers chain the Observable-returning helpers first and a bindLifecycle variant last,
 * because the proxy it returns is what gets subscribed and offers no further operators.
 */
package com.weltatix.jike.helper

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.weltatix.jike.core.domain.DataWrapper
import com.weltatix.jike.core.domain.ListResponse
import com.weltatix.jike.core.util.RxUtil
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.glide.request.RgGlideRequest
import com.weltatix.jike.loading.LoadingTransformer
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.uber.autodispose.CompletableSubscribeProxy
import com.uber.autodispose.FlowableSubscribeProxy
import com.uber.autodispose.MaybeSubscribeProxy
import com.uber.autodispose.ObservableSubscribeProxy
import com.uber.autodispose.SingleSubscribeProxy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable

/**
 * The mapper runs twice for each kept item, once in filter to test for null and again in map to
 * produce the value, so items that map to null are dropped instead of erroring.
 */
inline fun <T, R> Observable<T>.mapNonNull(crossinline mapper: (T) -> R?): Observable<R> {
    return this.filter { mapper(it) != null }
            .map { mapper(it) }
}

fun <T> Observable<T>.withLoadingDialog(context: Context, cancelable: Boolean = true): Observable<T> {
    return this.compose(LoadingTransformer(context, cancelable))
}

fun <T> Single<T>.withLoadingDialog(context: Context, cancelable: Boolean = true): Single<T> {
    return this.compose(LoadingTransformer(context, cancelable))
}

/**
 * `as` applies RxUtil's converter and returns an AutoDispose proxy, so the lifecycle scope applies
 * only when subscribing on that proxy, not on the Observable.
 */
fun <T> Observable<T>.bindLifecycle(owner: LifecycleOwner): ObservableSubscribeProxy<T> {
    return this.`as`(RxUtil.bindLifecycle(owner))
}

fun <T> Flowable<T>.bindLifecycle(owner: LifecycleOwner): FlowableSubscribeProxy<T> {
    return this.`as`(RxUtil.bindLifecycle(owner))
}

fun <T> Maybe<T>.bindLifecycle(owner: LifecycleOwner): MaybeSubscribeProxy<T> {
    return this.`as`(RxUtil.bindLifecycle(owner))
}

fun <T> Observable<T>.bindLifecycleWithContext(context: Context): ObservableSubscribeProxy<T> {
    return this.`as`(RxUtil.bindLifecycleWithContext(context))
}

fun <T> Observable<T>.bindLifecycle(view: View): ObservableSubscribeProxy<T> {
    return bindLifecycleWithContext(view.context)
}

fun <T> Single<T>.bindLifecycle(owner: LifecycleOwner): SingleSubscribeProxy<T> {
    return this.`as`(RxUtil.bindLifecycle(owner))
}

fun Completable.bindLifecycle(owner: LifecycleOwner): CompletableSubscribeProxy {
    // The explicit Any type argument is needed because a Completable has no item type from which
    // the converter's type could be inferred.
    return this.`as`(RxUtil.bindLifecycle<Any>(owner))
}

fun <T> Observable<out DataWrapper<T>>.unwrapData(): Observable<T> {
    return this.compose(RxUtil.unwrapData<T>())
}

/**
 * doOnNext hands each response's data list to action and passes the same response on, so action
 * can edit the mutable list in place before subscribers see it.
 */
fun <R, T : ListResponse<R>> Observable<T>.processData(action: (data: MutableList<R>) -> Unit): Observable<T> {
    return this.compose { upstream ->
        upstream.doOnNext {
            action(it.data)
        }
    }
}

/**
 * Calling into() inside Single.create starts the Glide load on subscription; on failure an error
 * drawable, if present, is emitted as a success rather than an error.
 */
fun RgGlideRequest<Drawable>.toSingle(): Single<Drawable> {
    return Single.create { emitter ->
        this.into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                if (!emitter.isDisposed) {
                    emitter.onSuccess(resource)
                }
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                if (!emitter.isDisposed && errorDrawable != null) {
                    emitter.onSuccess(errorDrawable)
                } else if (!emitter.isDisposed) {
                    // This runs only while the emitter is still live and no error drawable
                    // exists, so onError never reaches a disposed emitter.
                    emitter.onError(NullPointerException("error drawable is null."))
                }
            }

            override fun onLoadCleared(placeholder: Drawable?) {
                // do nothing
            }
        })
    }
}

/**
 * 如果当前列表中存在该数据，移除，返回是否移除成功
 */
inline fun <reified T : ClientItem> BaseListAdapter<*, T>.removeDataIfExists(data: T): Boolean {
    // indexOfItem gives -1 when absent, which takeIf turns into null so the result falls to false;
    // a found index goes through getItemSpan before removeItemAt.
    val index = indexOfItem(data).takeIf { it > -1 }
    return index?.let {
        removeItemAt(getItemSpan(it))
    } ?: false
}

/**
 * With a null receiver the safe call yields null, which is not equal to false, so nothing happens;
 * an already disposed value is skipped too.
 */
fun Disposable?.disposeSafely() {
    if (this?.isDisposed == false) {
        this.dispose()
    }
}

/**
 * Emitting is skipped once downstream has disposed, the same guard toSingle uses.
 */
fun <T> MaybeEmitter<T>.onSuccessSafely(item: T) {
    if (!isDisposed) {
        onSuccess(item)
    }
}

fun <T> MaybeEmitter<T>.onCompleteSafely() {
    if (!isDisposed) {
        onComplete()
    }
}
