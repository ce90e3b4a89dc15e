package com.qiniu.android.http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Stand-in for one class of qiniu-android-sdk 7.3.15: the uploader's own multipart form body,
 * whose original calls okhttp3.internal.Util.immutableList, gone from OkHttp 4 (the version in
 * use), so that every form upload failed. The same body, built by OkHttp 4's MultipartBody; only
 * the members the uploader's Client calls.
 */
public final class MultipartBody extends RequestBody {

    private final okhttp3.MultipartBody body;

    MultipartBody(okhttp3.MultipartBody body) {
        this.body = body;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        body.writeTo(sink);
    }

    public static final class Builder {

        private final okhttp3.MultipartBody.Builder builder = new okhttp3.MultipartBody.Builder();

        public Builder setType(MediaType type) {
            builder.setType(type);
            return this;
        }

        public Builder addFormDataPart(String name, String value) {
            builder.addFormDataPart(name, value);
            return this;
        }

        public Builder addFormDataPart(String name, String filename, RequestBody body) {
            builder.addFormDataPart(name, filename, body);
            return this;
        }

        public MultipartBody build() {
            return new MultipartBody(builder.build());
        }
    }
}
