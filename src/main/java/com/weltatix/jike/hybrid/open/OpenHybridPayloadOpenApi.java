/*
 * Payload describing an open API request: method, action, resources and a params map that starts
 * empty. isGet compares method with get ignoring case, and isInvalid flags a null or empty method
 * or resources.
 */
package com.weltatix.jike.hybrid.open;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

@Keep
public class OpenHybridPayloadOpenApi {
    public String method;
    public String action;
    public String resources;
    public Map<String, Object> params = new HashMap<>();

    public boolean isGet() {
        return "get".equalsIgnoreCase(method);
    }

    public boolean isInvalid() {
        return TextUtils.isEmpty(method) || TextUtils.isEmpty(resources);
    }
}
