/*
 * Callback contract for image loads: it receives the resource once ready, and the placeholder when
 * the load is cleared.
 */
package com.weltatix.jike.glide.request;

public interface ImageTarget<T> {

    void onResourceReady(T resource);

    void onResourceCleared(T placeholder);

}
