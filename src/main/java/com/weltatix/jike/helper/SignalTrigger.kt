/*
 * Lets callers stop Rx chains on demand. emitSignal pushes an item into one shared PublishSubject,
 * and each transformer from asTransformer applies takeUntil on that subject. A single signal
 * therefore ends every chain subscribed at that moment.
 */
package com.weltatix.jike.helper

import com.weltatix.jike.core.function.Transformer
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.BackpressureStrategy
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.subjects.PublishSubject
import org.reactivestreams.Publisher

/**
 * 信号触发器，为异步调用提供中断能力
 */
class SignalTrigger {

    /**
     * PublishSubject does not replay, so a signal sent before a chain subscribes has no effect on
     * that chain.
     */
    private val subject = PublishSubject.create<Any>()

    fun emitSignal() {
        subject.onNext(Unit)
    }

    fun <T> asTransformer(): SignalTransformer<T> = SignalTransformer(subject)


    class SignalTransformer<T>(private val signal: Observable<Any>) : Transformer<T, T> {

        override fun apply(upstream: Observable<T>): ObservableSource<T> {
            return upstream.takeUntil(signal)
        }

        override fun apply(upstream: Single<T>): SingleSource<T> {
            // On the signal, a Single ends with a CancellationException error, whereas an
            // Observable, Maybe or Flowable simply completes.
            return upstream.takeUntil(signal.firstOrError())
        }

        override fun apply(upstream: Maybe<T>): MaybeSource<T> {
            return upstream.takeUntil(signal.firstElement())
        }

        override fun apply(upstream: Flowable<T>): Publisher<T> {
            return upstream.takeUntil(signal.toFlowable(BackpressureStrategy.LATEST))
        }
    }
}
