/*
 * Asks the server for one page of collections by posting to /collections/list; the caller's
 * loadMoreKey picks the page and the reply is parsed as a TypeNeoListResponse.
 */
package com.weltatix.jike.model.api;

import com.weltatix.jike.data.server.response.TypeNeoListResponse;
import com.weltatix.jike.network.ApiUrl;
import com.weltatix.jike.network.RequestFactory;

import io.reactivex.Observable;

public class CollectionApi {

    public static Observable<TypeNeoListResponse> getCollections(Object loadMoreKey) {
        return RequestFactory.jsonRequest(TypeNeoListResponse.class)
                .addParam("limit", ApiUrl.getApiVersion())
                .addParam("loadMoreKey", loadMoreKey)
                .post("/collections/list");
    }
}
