/*
 * Builds feed requests. The nearby feed adds the device location to its parameters when location
 * permissions are granted. Related videos are keyed by a message and can take extra parameters
 * from a Bundle.
 */
package com.weltatix.jike.model.api;

import android.os.Bundle;

import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.core.function.DrawableBitmapTransformer;
import com.weltatix.jike.core.util.PermissionUtil;
import com.weltatix.jike.data.server.meta.type.message.Message;
import com.weltatix.jike.data.server.response.TypeNeoListResponse;
import com.weltatix.jike.data.server.response.message.MessageListResponse;
import com.weltatix.jike.network.RequestFactory;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

public class FeedApi2 {

    public static Observable<TypeNeoListResponse> getNearbyFeed(Object loadMoreKey) {
        // The request is wrapped in one function so the same call can be made with a location map
        // or without one.
        DrawableBitmapTransformer<Map, Observable<TypeNeoListResponse>> requestFunction = param -> FeedApi2.requestNearbyFeed(loadMoreKey, param);
        if (ServiceHub.getPermissionService().hasPermissions(PermissionUtil.locationPermissions)) {
            // With permission, it first waits for LocationApi's current-location parameters and
            // then sends the request with them, so one location emission leads to one feed
            // request.
            return LocationApi.getLocationParams().flatMap(requestFunction::call);
        } else {
            // Without permission the request goes out at once, with a null map in place of
            // location parameters.
            return requestFunction.call(null);
        }
    }

    private static Observable requestNearbyFeed(Object loadMoreKey, Map param) {
        return RequestFactory.jsonRequest(TypeNeoListResponse.class).addParam("loadMoreKey", loadMoreKey).addParams(param).post("/nearbyFeed/list");
    }

    public static Observable<MessageListResponse> getRelatedVideos(Message message, Object loadMoreKey, Bundle extraBundle) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", message.id);
        map.put("type", message.type);
        map.put("loadMoreKey", loadMoreKey);
        // Bundle entries are added after id, type and loadMoreKey, so a bundle key with the same
        // name replaces that value in the HashMap.
        if (extraBundle != null) {
            for (String key : extraBundle.keySet()) {
                map.put(key, extraBundle.get(key));
            }
        }
        return RequestFactory.jsonRequest(MessageListResponse.class)
                .addParams(map)
                .post("/related/video");
    }
}
