package com.weltatix.jike.core.function

import io.reactivex.FlowableTransformer
import io.reactivex.MaybeTransformer
import io.reactivex.ObservableTransformer
import io.reactivex.SingleTransformer

/**
 * One transformer for Observable, Flowable, Maybe and Single, so a single instance can be passed
 * to compose on any of them.
 */
interface Transformer<U, D> : ObservableTransformer<U, D>, FlowableTransformer<U, D>,
    MaybeTransformer<U, D>, SingleTransformer<U, D>
