/*
 * Fluent builder for a request parameter map, started with create or ofLoadMoreKey and read back
 * through getParams.
 */
package com.weltatix.jike.network;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {

    private final Map<String, Object> params = new HashMap<>();

    private RequestParams() {
    }

    public static RequestParams create() {
        return new RequestParams();
    }

    public static RequestParams ofLoadMoreKey(Object loadMoreKey) {
        return RequestParams.create()
                .loadMoreKey(loadMoreKey);
    }

    public RequestParams put(String key, Object value) {
        // Null values are dropped, so put("k", null) leaves any earlier value for k in place,
        // while a non-null value replaces it.
        if (value != null) {
            params.put(key, value);
        }
        return this;
    }

    public RequestParams loadMoreKey(Object loadMoreKey) {
        // Unlike put, this stores loadMoreKey even when it is null, so the key is always present
        // after the call.
        params.put("loadMoreKey", loadMoreKey);
        return this;
    }

    public Map<String, Object> getParams() {
        // Returns the live map, so later puts through this builder show up in it.
        return this.params;
    }
}
