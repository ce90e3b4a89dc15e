/*
 * Request type behind the JSON factory method. When retryOnError is true, construction attaches
 * the shared extra headers, notification and Wi-Fi state, an optional debug market and a
 * permission bit mask. fetch asks for short token lifetimes on login and refresh when the beta
 * switch is on. transformUrl prefixes non-single-result paths with the versioned base URL.
 * createCallback wires responses to the app callback, which calls onServerResponse with parsed
 * error bodies; that method posts coded responses on the event bus and shows server toasts.
 */
package com.weltatix.jike.network;

import android.text.TextUtils;

import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.core.domain.ServerResponse;
import com.weltatix.jike.core.domain.SuccessResponse;
import com.weltatix.jike.core.toast.Toaster;
import com.weltatix.jike.core.util.DisplayUtil;
import com.weltatix.jike.core.util.PermissionUtil;
import com.weltatix.jike.core.util.SystemUtil;
import com.weltatix.jike.event.ResponseWrapper;
import com.weltatix.jike.global.bus.EventBusHelper;
import com.weltatix.jike.helper.InstallSource;
import com.weltatix.jike.network.dns.BaseRequest;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.Response;

public class JikeRequest<DATA> extends BaseRequest<DATA> {

    /**
     * Shared by all requests and filled by putHeaders; buildParams returns this same map, so later
     * puts reach every request built afterwards.
     */
    private static Map<String, String> extraHeaders = new HashMap<>();

    JikeRequest(Class<DATA> dataClass) {
        super(dataClass);

        // Headers are added only when retryOnError is true right after the super constructor;
        // otherwise the request carries none of them.
        if (retryOnError) {
            addHeaders(buildParams());
            addHeader("Notification-Status", SystemUtil.areNotificationsEnabled() ? "ON" : "OFF");
            addHeader("WifiConnected", String.valueOf(ServiceHub.getNetworkService().isWifiAvailable()));

            // A non-null debug market adds a Market header to this request.
            String marketDebug = InstallSource.getDebugMarket();
            if (marketDebug != null) {
                addHeader("Market", marketDebug);
            }

            addPermissionHeaders();
        }

    }

    private void addPermissionHeaders() {
        boolean contact = ServiceHub.getPermissionService().hasPermissions(PermissionUtil.contactsPermissions);
        boolean location = ServiceHub.getPermissionService().hasPermissions(PermissionUtil.locationPermissions);
        boolean notification = SystemUtil.areNotificationsEnabled();
        // Permission states packed as bit flags
        int result = 0;
        if (contact) {
            result = result + 1;
        }
        if (location) {
            result = result + (1 << 1);
        }
        if (notification) {
            result = result + (1 << 2);
        }
        // Bit 0 is contacts, bit 1 is location and bit 2 is notifications, so contacts plus
        // notifications gives 1 + 4 = 5 and all three give 7.
        addHeader("App-Permissions", String.valueOf(result));
    }

    public static void putHeaders(Map<String, String> headers) {
        extraHeaders.putAll(headers);
    }

    public static Map<String, String> buildParams() {
        return extraHeaders;
    }

    @Override
    public Observable<DATA> fetch(String path) {
        // Asks for short token lifetimes on login and refresh when the beta switch is on
        if ((path.startsWith("/users/login") || path.equals("/app_auth_tokens.refresh"))
                && DisplayUtil.isBetaEnv() && ServiceHub.getStoreService()
                .getOrDefault("token_expire_short", false)) {
            // Both timeouts are sent as strings; login paths match by prefix and refresh by exact
            // path.
            addHeader("x-jike-access-token-timeout", "10");
            addHeader("x-jike-refresh-token-timeout", "20");
        }
        return super.fetch(path);
    }

    @Override
    protected Callback createCallback() {
        return new JikeCallback<>(this, observer, dataClass);
    }

    @Override
    protected String transformUrl(String path) {
        // With singleResult set, the path is sent unchanged; otherwise it becomes base + "/1.0" +
        // path.
        if (singleResult) {
            return path;
        } else {
            return ApiUrl.buildUrl(path);
        }
    }

    @Override
    public void onServerResponse(ServerResponse response, Response okResponse) {
        // Any response with a code or a non-empty codes list goes on the event bus together with
        // the request URL, whatever its status.
        if (response.getCode() != null || !response.getCodes()
                .isEmpty()) {
            EventBusHelper.post(new ResponseWrapper(response, okResponse.request()
                    .url()
                    .toString()));
        }

        if (response instanceof SuccessResponse) {
            // A response filter that returns true suppresses the success toast.
            if (responseFilter != null && responseFilter.invoke(response)) {
                return;
            }
            SuccessResponse successResponse = (SuccessResponse) response;
            if (!TextUtils.isEmpty(successResponse.getToast())) {
                Toaster.showToast(successResponse.getToast(), successResponse.getToastDuration());
            }
        } else if (!TextUtils.isEmpty(response.getError())) {
            int code = okResponse.code();
            // The error text is toasted unless the status is 401, 409 or 500 or a code is present;
            // for example, a 400 with an error and no code shows the error.
            if (code != 401 && code != 409 && code != 500 && TextUtils.isEmpty(response.getCode())) {
                Toaster.showToast(response.getError(), response.getToastDuration());
            }
        }
    }

}
