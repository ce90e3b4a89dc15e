/*
 * OkHttp callback that feeds an Rx emitter through ResponseCallback and adds the app's error
 * handling. Failures are wrapped as HttpException, reported when marked reportable, then passed
 * on. For HTTP 400 to 505 it parses the error body into a ServerResponse, lets the request react
 * to it and keeps it for parseServerResponse. A 409 additionally posts an SSO expiry event
 * carrying the current token. The superclass response handling runs last unless handled is set.
 */
package com.weltatix.jike.network;

import com.weltatix.jike.business.sso.auth.SsoAuthInfo;
import com.weltatix.jike.business.sso.domain.SsoToken;
import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.core.domain.ServerResponse;
import com.weltatix.jike.core.json.JsonUtil;
import com.weltatix.jike.core.log.Logger;
import com.weltatix.jike.core.toast.Toaster;
import com.weltatix.jike.core.util.FileUtil;
import com.weltatix.jike.global.bus.EventBusHelper;
import com.weltatix.jike.global.SsoTokenManager;
import com.weltatix.jike.network.dns.ResponseCallback;
import com.weltatix.jike.network.ex.HttpException;

import io.belvinor.jellow.R;
import io.reactivex.ObservableEmitter;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class JikeCallback<DATA> extends ResponseCallback<DATA> {

    /**
     * Last parsed error body, read by parseServerResponse and postSsoExpired; it is assigned only
     * for statuses 400 to 505 and becomes null when the body was a 404 or failed to parse.
     */
    private ServerResponse response;
    private boolean handled;

    JikeCallback(JikeRequest<DATA> request, ObservableEmitter<DATA> observer, Class<DATA> dataClass) {
        super(request, observer, dataClass);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Non-HTTP IO errors are wrapped with code 0, the request URL and the current network
        // name, so code further down handles one exception type.
        if (!(e instanceof HttpException)) {
            e = HttpException.newBuilder(false)
                    .code(0)
                    .url(call.request()
                            .url()
                            .toString())
                    .cause(e)
                    .setIp(ServiceHub.getNetworkService()
                            .getNetworkName())
                    .build();
        }
        HttpException exception = (HttpException) e;
        if (exception.reportable) {
            Logger.getInstance()
                    .report(exception);
        }
        super.onFailure(call, e);
    }

    @Override
    public void onResponse(Call call, Response okResponse) throws IOException {
        // A disposed subscriber gets nothing; the response is neither parsed nor passed to the
        // superclass.
        if (observer.isDisposed()) {
            return;
        }

        int statusCode = okResponse.code();
        // Logs the status and URL for every status of 400 and above.
        if (statusCode != 200 && statusCode >= 400) {
            Logger.e("[code] %s [url] %s", statusCode, okResponse.request()
                    .url()
                    .toString());
        }
        if (statusCode >= 400 && statusCode <= 505) {
            ServerResponse serverResponse = null;
            // A 404 body is never parsed, so response ends up null; other error bodies are parsed,
            // and a parse failure is logged and swallowed so the normal path still runs with
            // response null.
            if (statusCode != 404) {
                try {
                    serverResponse = JsonUtil.fromReader(okResponse.body()
                            .charStream(), ServerResponse.class);
                } catch (Throwable ignored) {
                    Logger.e("error response parse fail");
                }
                FileUtil.closeQuietly(okResponse);
            }
            if (serverResponse != null) {
                response = serverResponse;
                request.onServerResponse(response, okResponse);
            } else {
                response = null;
            }
            // 409 triggers the SSO expiry flow, with no message when the body was not parsed.
            if (statusCode == 409) {
                // The token is read inside a main-handler post, so it is fetched on the main
                // thread.
                mainHandler.post(this::fetchTokenAndNotify);
            }
        } else if (statusCode == 0) {
            // Status 0 shows the network error toast on the main thread.
            mainHandler.post(JikeCallback::showNetworkError);
        }

        if (!handled) {
            super.onResponse(call, okResponse);
        }
    }

    // Reads the current token, then posts the expiry event on the main thread
    private void fetchTokenAndNotify() {
        SsoTokenManager manager = SsoTokenManager.getInstance();
        SsoToken token = manager.getToken();
        mainHandler.post(() -> postSsoExpired(token));
    }

    private void postSsoExpired(SsoToken token) {
        // The error text comes from the body stored when this post runs, or is null when none was
        // parsed.
        SsoAuthInfo info = new SsoAuthInfo(token, response != null ? response.getError() : null);
        EventBusHelper.post(info);
    }

    private static void showNetworkError() {
        Toaster.showRes(R.string.network_error);
    }

    @Override
    protected ServerResponse parseServerResponse() {
        // Hands the stored error body to ResponseCallback; it is null unless an error body was
        // parsed.
        return response;
    }

}
