/*
 * Turns an OkHttp response into events on an RxJava emitter: non-2xx codes and empty or
 * unparseable bodies become HttpException errors, and a valid body becomes one onNext followed by
 * onComplete. Every emission is posted to a main-looper Handler, so subscribers receive events on
 * the Android main thread. A parsed ServerResponse is also handed to the request's
 * onServerResponse on that thread. Nothing is emitted once the emitter is disposed.
 */
package com.weltatix.jike.network.dns;

import android.os.Handler;
import android.os.Looper;

import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.core.domain.ServerResponse;
import com.weltatix.jike.core.domain.SingleResponse;
import com.weltatix.jike.core.json.JsonUtil;
import com.weltatix.jike.network.ex.DataException;
import com.weltatix.jike.network.ex.HttpException;
import com.weltatix.jike.network.ex.ServerException;

import io.reactivex.ObservableEmitter;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ResponseCallback<DATA> implements Callback {
    protected final ObservableEmitter<DATA> observer;
    protected BaseRequest<DATA> request;
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Class<DATA> dataClass;

    public ResponseCallback(BaseRequest<DATA> request, ObservableEmitter<DATA> observer, Class<DATA> dataClass) {
        this.request = request;
        this.observer = observer;
        this.dataClass = dataClass;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A disposed emitter has no listener, so the error is dropped.
        if (observer.isDisposed()) {
            return;
        }
        emitError(observer, e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (observer.isDisposed()) {
            return;
        }

        int code = response.code();
        // Status class, e.g. 404 / 100 = 4; anything but 2 is treated as an HTTP failure.
        int group = code / 100;
        // http failed
        if (group != 2) {
            // parseServerResponse returns null in this class, so the cause message and
            // serverResponse stay null unless a subclass overrides it.
            HttpException exception = HttpException.builder(false)
                    .setApiPath(response.request().url().toString())
                    .cause(new ServerException(parseServerResponse() != null ? parseServerResponse().getError() : null))
                    .serverResponse(parseServerResponse())
                    .setIp(ServiceHub.getNetworkService().getNetworkName())
                    .code(code)
                    .build();
            // The body is not read on this path, so closing releases the connection.
            response.close();
            // Going through onFailure keeps the disposed check and main-thread posting.
            onFailure(call, exception);
            return;
        }
        // an empty body is only accepted for 2xx codes other than 200
        boolean isOk = code == 200;
        ResponseBody body = response.body();
        boolean isEmpty = body == null;
        byte[] result = null;
        if (!isEmpty) {
            // bytes() reads the whole body into memory and closes it.
            result = body.bytes();
            isEmpty = result.length == 0;
        }

        if (isEmpty) {
            // Only 2xx codes reach here: 204 with an empty body completes with no value, while 200
            // with an empty body fails with "no body".
            if (!isOk && group == 2) {
                emitComplete(observer);
            } else {
                HttpException exception = HttpException.builder(code != 0)
                        .code(code)
                        .setApiPath(response.request().url().toString())
                        .cause(new DataException("no body"))
                        .build();
                onFailure(call, exception);
            }
            return;
        }

        StringBuilder failReason = new StringBuilder();
        Object data = null;
        boolean dataIsValid;
        // Callers asking for byte[] get the raw body with no JSON parsing.
        if (dataClass.equals(byte[].class)) {
            data = result;
            dataIsValid = true;
        } else {
            // A null parse result counts as invalid.
            data = JsonUtil.fromBytes(result, dataClass);
            if (data != null) {
                if (data instanceof ServerResponse) {
                    if (data instanceof SingleResponse && ((SingleResponse) data).data() == null) {
                        failReason.append("single response but data is null");
                        dataIsValid = false;
                    } else {
                        dataIsValid = true;
                    }
                    if (dataIsValid) {
                        Object finalData = data;
                        // Posted before emitData's post on the same Handler, so onServerResponse
                        // runs before the subscriber's onNext.
                        mainHandler.post(() -> notifyServerResponse(finalData, response));
                    }
                } else {
                    dataIsValid = true;
                }
            } else {
                failReason.append("response is null");
                dataIsValid = false;
            }
        }

        if (dataIsValid) {
            emitData(observer, (DATA) data);
            emitComplete(observer);
        } else {
            // The raw body is appended after the reason, decoded with the platform default
            // charset.
            failReason.append("\n").append(new String(result));
            HttpException exception = HttpException.builder(code != 0)
                    .code(code)
                    .setApiPath(response.request().url().toString())
                    .cause(new DataException(failReason.toString()))
                    .build();
            onFailure(call, exception);
        }
    }

    private void notifyServerResponse(Object finalData, Response response) {
        // The cast holds because this is only posted for data that is a ServerResponse.
        request.onServerResponse((ServerResponse) finalData, response);
    }

    private void emitError(ObservableEmitter<DATA> observer, Throwable t) {
        mainHandler.post(() -> emitErrorNow(observer, t));
    }

    private static void emitErrorNow(ObservableEmitter<?> observer, Throwable t) {
        observer.onError(t);
    }

    private void emitComplete(ObservableEmitter<DATA> observer) {
        mainHandler.post(observer::onComplete);
    }

    private void emitData(ObservableEmitter<DATA> observer, DATA data) {
        mainHandler.post(() -> emitValueNow(observer, data));
    }

    private static void emitValueNow(ObservableEmitter observer, Object data) {
        observer.onNext(data);
    }

    /**
     * Hook for subclasses to parse an error body; null here.
     */
    protected ServerResponse parseServerResponse() {
        return null;
    }
}
