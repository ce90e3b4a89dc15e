/*
 * Decodes a Bitmap from an InputStream by preparing the stream and handing it to a Glide
 * Downsampler. decode wraps the source in a buffered stream, or reuses the one it is given, then
 * in an exception-catching stream and a mark-enforcing stream. It passes callbacks that share the
 * buffered and exception-catching streams with the decode. After bounds are read the callbacks fix
 * the buffer's mark limit, and when decoding ends they rethrow any IOException the
 * exception-catching layer held back, first returning the bitmap to the pool.
 */
package com.weltatix.jike.glide.request.stream;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.util.ExceptionCatchingInputStream;
import com.bumptech.glide.util.MarkEnforcingInputStream;

import java.io.IOException;
import java.io.InputStream;

public class StreamBitmapDecoder implements ResourceDecoder<InputStream, Bitmap> {
    /**
     * Does the sizing and decoding; this class only builds the stream layers around the source.
     */
    private final Downsampler downsampler;
    /**
     * Supplies the byte buffers for a RecyclableBufferedInputStream created in decode.
     */
    private final ArrayPool arrayPool;

    public StreamBitmapDecoder(Downsampler downsampler, ArrayPool arrayPool) {
        this.downsampler = downsampler;
        this.arrayPool = arrayPool;
    }

    @Override
    public boolean handles(InputStream source, Options options) {
        // The check is delegated to the downsampler; the options are not consulted.
        return this.downsampler.handles(source);
    }

    @Override
    public Resource<Bitmap> decode(InputStream source, int width, int height, Options options) throws IOException {
        RecyclableBufferedInputStream bufferedStream;
        // A stream that is already a RecyclableBufferedInputStream is reused as is; only a stream wrapped here is released in
        // the finally block.
        boolean ignoreBufferedInputStream = source instanceof RecyclableBufferedInputStream;
        if (ignoreBufferedInputStream) {
            bufferedStream = (RecyclableBufferedInputStream) source;
        } else {
            bufferedStream = new RecyclableBufferedInputStream(source, this.arrayPool);
        }
        // Stores an IOException thrown while reading instead of passing it on, so the downsampler
        // sees end of stream; the stored error is rethrown in onDecodeComplete.
        ExceptionCatchingInputStream exceptionStream = ExceptionCatchingInputStream.obtain(bufferedStream);
        // Stops reads from running past the current mark's read limit, so the downsampler cannot
        // read beyond what the buffer can reset to.
        MarkEnforcingInputStream invalidatingStream = new MarkEnforcingInputStream(exceptionStream);
        // The callbacks get the same stream instances the decode reads through, so they act on the
        // state that decode builds up.
        StreamDecodeCallbacks callbacks = new StreamDecodeCallbacks(bufferedStream, exceptionStream);
        try {
            return this.downsampler.decode(invalidatingStream, width, height, options, callbacks);
        } finally {
            // Runs whether decode returns or throws, so the obtained wrapper is always released.
            exceptionStream.release();
            // only release the buffered stream created here
            if (!ignoreBufferedInputStream) {
                bufferedStream.release();
            }
        }
    }

    /**
     * Callbacks the Downsampler invokes during decode, acting on the streams that decode built.
     */
    static class StreamDecodeCallbacks implements Downsampler.DecodeCallbacks {
        private final RecyclableBufferedInputStream stream;
        private final ExceptionCatchingInputStream exceptionStream;

        StreamDecodeCallbacks(RecyclableBufferedInputStream stream, ExceptionCatchingInputStream exceptionStream) {
            this.stream = stream;
            this.exceptionStream = exceptionStream;
        }

        @Override
        public void onObtainBounds() {
            // Called once the image bounds are known; the mark limit is fixed at that point for
            // the rest of the decode.
            this.stream.fixMarkLimit();
        }

        @Override
        public void onDecodeComplete(BitmapPool bitmapPool, Bitmap downsampled) throws IOException {
            // Null unless a read failed during decode.
            IOException e = this.exceptionStream.getException();
            if (e != null) {
                if (downsampled != null) {
                    // No caller receives a bitmap when the decode throws, so it goes back to the
                    // pool for reuse.
                    bitmapPool.put(downsampled);
                }
                throw e;
            }
        }
    }
}
