/*
 * Wraps Observable, Flowable, Maybe and Single streams so that onShow runs when a subscriber
 * subscribes. onDismiss runs once when the stream completes, fails or is disposed. This pairs each
 * shown state with a matching dismissal.
 */
package com.weltatix.jike.loading

import com.weltatix.jike.core.function.Transformer
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.SingleSource
import org.reactivestreams.Publisher

/**
 * Input and output types are the same, so items pass through unchanged.
 */
open class CallbackTransformer<T>(val onShow: () -> Unit, val onDismiss: () -> Unit) : Transformer<T, T> {
    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        return upstream.doOnSubscribe { onShow() }.doFinally { onDismiss() }
    }

    override fun apply(upstream: Flowable<T>): Publisher<T> {
        return upstream.doOnSubscribe { onShow() }.doFinally { onDismiss() }
    }

    override fun apply(upstream: Maybe<T>): MaybeSource<T> {
        return upstream.doOnSubscribe { onShow() }.doFinally { onDismiss() }
    }

    override fun apply(upstream: Single<T>): SingleSource<T> {
        return upstream.doOnSubscribe { onShow() }.doFinally { onDismiss() }
    }
}
