/*
 * Wraps an OkHttp response body so reading it reports progress to a ProgressListener, tagged with
 * the string form of the HttpUrl given at construction. Type and length come from the delegate;
 * reads go through a counting source.
 */
package com.weltatix.jike.network.dns;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okhttp3.HttpUrl;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {
    private final HttpUrl responseBody;
    private final ResponseBody delegate;//实际的待包装响应体
    private final ProgressListener listener;//进度回调接口
    private BufferedSource bufferedSource;//包装完成的BufferedSource

    ProgressResponseBody(HttpUrl responseBody, ResponseBody delegate, ProgressListener listener) {
        this.responseBody = responseBody;
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }


    @Override
    public long contentLength() {
        return delegate.contentLength();
    }


    @Override
    public BufferedSource source() {
        // Wrapped once and cached, so all readers share one counting source and one running total.
        if (bufferedSource == null) {
            //包装
            bufferedSource = Okio.buffer(countingSource(delegate.source()));
        }
        return bufferedSource;
    }

    private Source countingSource(Source source) {
        return new ForwardingSource(source) {
            long totalRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {

                long bytesRead = super.read(sink, byteCount);
                long contentLength = delegate.contentLength();
                // At end of stream totalRead is set to the full length, so the last callback reads
                // e.g. 5000/5000; with an unknown length it reports -1/-1.
                if (bytesRead == -1) {
                    totalRead = contentLength;
                } else {
                    totalRead += bytesRead;
                }

                listener.onProgress(responseBody.toString(), totalRead, contentLength);
                return bytesRead;
            }

        };
    }


}
