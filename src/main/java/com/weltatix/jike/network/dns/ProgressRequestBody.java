/*
 * Wraps an OkHttp request body so every chunk written is counted and reported, with the given tag,
 * to a ProgressListener. Content type and length come from the delegate; writeTo streams the
 * delegate through a counting sink.
 */
package com.weltatix.jike.network.dns;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {
    private final Object tag;
    private final RequestBody delegate;
    private final ProgressListener listener;

    ProgressRequestBody(Object tag, RequestBody delegate, ProgressListener listener) {
        this.tag = tag;
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        BufferedSink bufferedSink = Okio.buffer(countingSink(sink));
        delegate.writeTo(bufferedSink);
        // Flushing pushes bytes still held in the wrapper through the counting sink to the real
        // sink.
        bufferedSink.flush();
    }


    private Sink countingSink(BufferedSink sink) {
        return new ForwardingSink(sink) {
            long written;// 当前写入字节数
            long total;// 总字节数

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The total is read lazily on the first write; a reported length of 0 is read
                // again on each write, and -1 (unknown) is passed on as is.
                if (total == 0) {
                    total = contentLength();
                }

                written += byteCount;
                listener.onProgress(tag, written, total);
            }
        };
    }

}
