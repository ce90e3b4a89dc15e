/*
 * Callback receiving a tag, the bytes transferred so far and the total size.
 */
package com.weltatix.jike.network.dns;

public interface ProgressListener {
    void onProgress(Object tag, long progress, long size);
}
