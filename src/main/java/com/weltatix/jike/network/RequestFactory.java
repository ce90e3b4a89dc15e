/*
 * Two entry points for building requests: jsonRequest returns a JikeRequest and legacyRequest
 * returns a MultipartRequest, both typed as RequestBuilder.
 */
package com.weltatix.jike.network;

import com.weltatix.jike.core.contract.RequestBuilder;
import com.weltatix.jike.network.dns.MultipartRequest;

public class RequestFactory {

    public static <T> RequestBuilder<T> jsonRequest(Class<T> dataClass) {
        return new JikeRequest<>(dataClass);
    }

    public static <T> RequestBuilder<T> legacyRequest(Class<T> dataClass) {
        return new MultipartRequest<>(dataClass);
    }

}
