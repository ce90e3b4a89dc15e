/*
 * Retry policy for RxJava's retryWhen: each upstream error becomes either a delayed signal that
 * resubscribes or an error that ends the stream. The error is passed on when the device is
 * offline, when an HttpException has a status below 500, or once the retries are used up.
 */
package com.weltatix.jike.network.retry;

import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.core.function.ActionCallback;
import com.weltatix.jike.network.ex.HttpException;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class RetryWithDelay implements Function<Observable<? extends Throwable>, Observable<?>> {

    private final int maxRetries;
    private final int delayMillis;
    /**
     * Never reset, so one instance allows maxRetries retries in total across every stream it is
     * applied to.
     */
    private int retryCount;
    private ActionCallback<Integer> listener;

    public RetryWithDelay() {
        this(3, 500);
    }

    public RetryWithDelay(int maxRetries, int delayMillis) {
        this(maxRetries, delayMillis, null);
    }

    public RetryWithDelay(int maxRetries, int delayMillis, ActionCallback<Integer> listener) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
        this.retryCount = 0;
        this.listener = listener;
    }

    @Override
    public Observable<?> apply(Observable<? extends Throwable> attempts) {
        return attempts
                .flatMap(throwable -> {
                    if (!ServiceHub.getNetworkService().isConnected()) {
                        return Observable.error(throwable);
                    }

                    // An HttpException built without setStatusCode has code 0, so it also fails
                    // here without a retry.
                    if (throwable instanceof HttpException && ((HttpException) throwable).statusCode < 500) {
                        // 4xx exception can't resume by retry
                        return Observable.error(throwable);
                    }
                    if (retryCount < maxRetries) {
                        // The listener gets the 1-based attempt number; with the defaults of 3 and
                        // 500 it sees 1, 2 and 3, each followed by a 500 ms timer on the
                        // main-thread scheduler.
                        retryCount++;
                        if (listener != null) {
                            listener.call(retryCount);
                        }
                        return Observable.timer(delayMillis, TimeUnit.MILLISECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
                    }
                    return Observable.error(throwable);
                });
    }

}
