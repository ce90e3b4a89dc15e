/*
 * Same request behavior as BaseRequest, but every call is handed to ApiClients.enqueueClean
 * instead of ApiClients.enqueue.
 */
package com.weltatix.jike.network.dns;

import okhttp3.Request;

public class MultipartRequest<DATA> extends BaseRequest<DATA> {

    public MultipartRequest(Class<DATA> dataClass) {
        super(dataClass);
    }

    @Override
    protected void enqueue(Request request) {
        ApiClients.enqueueClean(request, createCallback());
    }
}
