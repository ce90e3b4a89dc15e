/*
 * Reusable transformers and factories that run Rx chains on the io scheduler, bring results back
 * to the Android main thread, strip the DataWrapper envelope and tie subscriptions to a lifecycle.
 * Transformers are applied with compose and converters with as. io and autoDisposeForContext are
 * plain aliases of ioThreadTransformer and autoDispose.
 */
package com.weltatix.jike.core.util;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.weltatix.jike.core.domain.DataWrapper;
import com.weltatix.jike.core.function.AsyncTask;

import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Schedulers, unwrapping and lifecycle binding shared by the app's Rx chains.
 */
public final class RxUtils {

    /**
     * Only static helpers; the class is never instantiated.
     */
    private RxUtils() {
    }

    /**
     * Subscribes upstream on the io scheduler and delivers on the main thread.
     */
    public static <T> ObservableTransformer<T, T> ioThreadTransformer() {
        // subscribeOn sets where the source runs wherever it appears in the chain, while observeOn
        // affects only the operators after it, so compose this last for views to be touched safely
        // downstream.
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableTransformer<T, T> io() {
        return ioThreadTransformer();
    }

    /**
     * Only moves delivery to the main thread; upstream keeps its own scheduler.
     */
    public static <T> ObservableTransformer<T, T> mainThreadTransformer() {
        return upstream -> upstream.observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the payload of each response; a response without one fails the stream.
     */
    public static <W extends DataWrapper<T>, T> ObservableTransformer<W, T> dataTransformer() {
        return upstream -> upstream.map(DataWrapper::data);
    }

    /**
     * Runs the task on the io scheduler when subscribed; the result arrives on that thread.
     */
    public static <T> Observable<T> createFromCallable(AsyncTask<T> task) {
        // There is no observeOn here, so subscribers must switch to the main thread themselves
        // before touching views.
        return Observable.fromCallable(task)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Runs the task on the io scheduler and delivers its result on the main thread.
     */
    public static <T> Observable<T> rxCreateFromCallable(AsyncTask<T> task) {
        // fromCallable waits for subscription, so building the Observable does not run the task,
        // and each new subscription runs it again.
        return Observable.fromCallable(task)
                .compose(ioThreadTransformer());
    }

    public static <T> Observable<List<T>> emptyListSingle() {
        // Emits one empty, unmodifiable list and then completes.
        return Observable.just(Collections.emptyList());
    }

    /**
     * Disposes a subscription when its owner is destroyed: views' clicks are bound once, where the
     * view is built, and answer again after the screen was covered.
     */
    public static <T> AutoDisposeConverter<T> autoDispose(LifecycleOwner owner) {
        // ON_DESTROY is the end event, so the subscription survives onPause and onStop and is
        // disposed only on destroy.
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_DESTROY));
    }

    public static <T> AutoDisposeConverter<T> autoDisposeForContext(LifecycleOwner owner) {
        return autoDispose(owner);
    }
}
