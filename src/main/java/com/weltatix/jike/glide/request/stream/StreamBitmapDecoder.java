package com.weltatix.jike.glide.request.stream;

import android.graphics.Bitmap;

import com.bumptech.glide.g.d;
import com.bumptech.glide.g.h;
import com.bumptech.glide.load.engine.a.b_2;
import com.bumptech.glide.load.engine.a.e;
import com.bumptech.glide.load.engine.u;
import com.bumptech.glide.load.i;
import com.bumptech.glide.load.j;
import com.bumptech.glide.load.resource.a.r;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a Bitmap from an InputStream through Downsampler, wrapping the source so read errors
 * surface after decoding.
 */
public class StreamBitmapDecoder implements j<InputStream, Bitmap> {
    private final Downsampler downsampler;
    private final b_2 arrayPool;

    public StreamBitmapDecoder(Downsampler downsampler, b_2 arrayPool) {
        this.downsampler = downsampler;
        this.arrayPool = arrayPool;
    }

    @Override
    public boolean handles(InputStream source, i options) {
        return this.downsampler.handles(source);
    }

    @Override
    public u<Bitmap> decode(InputStream source, int width, int height, i options) throws IOException {
        r bufferedStream;
        // A stream that is already an r is reused as is; only a stream wrapped here is released in
        // the finally block.
        boolean ignoreBufferedInputStream = source instanceof r;
        if (ignoreBufferedInputStream) {
            bufferedStream = (r) source;
        } else {
            bufferedStream = new r(source, this.arrayPool);
        }
        // Wraps the stream so an IOException thrown while reading is recorded and can be rethrown
        // by the callbacks after the decode.
        d exceptionStream = d.a(bufferedStream);
        h invalidatingStream = new h(exceptionStream);
        StreamDecodeCallbacks callbacks = new StreamDecodeCallbacks(bufferedStream, exceptionStream);
        try {
            u<Bitmap> decode = this.downsampler.decode(invalidatingStream, width, height, options, callbacks);
            return decode;
        } finally {
            // Runs whether decode returns or throws, so the exception-catching wrapper is always
            // released.
            exceptionStream.b();
            // only release the buffered stream created here
            if (!ignoreBufferedInputStream) {
                bufferedStream.b();
            }
        }
    }

    static class StreamDecodeCallbacks implements Downsampler.DecodeCallback {
        private final r stream;
        private final d exceptionStream;

        StreamDecodeCallbacks(r stream, d exceptionStream) {
            this.stream = stream;
            this.exceptionStream = exceptionStream;
        }

        @Override
        public void onObtainBounds() {
            this.stream.a();
        }

        @Override
        public void onDecodingComplete(e bitmapPool, Bitmap downsampled) throws IOException {
            // A read error recorded during decoding means the bitmap may be incomplete: it is
            // handed back to the pool, then the error is thrown.
            IOException e = this.exceptionStream.a();
            if (e != null) {
                if (downsampled != null) {
                    bitmapPool.a(downsampled);
                }
                throw e;
            }
        }
    }
}
