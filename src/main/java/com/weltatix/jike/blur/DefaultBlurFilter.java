/*
 * Blurs a bitmap with a separable box filter. The pixels are read into an int array, each row is
 * averaged horizontally into a second array, and each column of that result is averaged vertically
 * back into the first. runBands runs each pass as contiguous bands on BitmapBlur's pool and waits
 * for all of them, because the column pass reads the whole row result. Each band writes only its
 * own lines, so bands never write the same element.
 */
package com.weltatix.jike.blur;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Box blur in two passes (rows, then columns); each pass is split into one band per processor on
 * the shared {@link BitmapBlur#threadPool}. The source bitmap is left unchanged.
 */
class DefaultBlurFilter implements BlurFilter {

    @Override
    public Bitmap blur(Bitmap bitmap, float blurRadius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The radius is rounded and at least 1: 0.3f becomes 1 and 2.6f becomes 3, for a window of
        // up to 2*radius+1 pixels.
        int radius = Math.max(1, Math.round(blurRadius));
        int[] src = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(src, 0, w, 0, 0, w, h);
        // Row pass: line stride w, pixel stride 1, w pixels per line, from src into tmp. The
        // column pass swaps these: line stride 1, pixel stride w, h pixels, from tmp back into
        // src.
        runBands(h, (from, to) -> blurLines(src, tmp, from, to, w, 1, w, radius));
        runBands(w, (from, to) -> blurLines(tmp, src, from, to, 1, w, h, radius));
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(src, 0, w, 0, 0, w, h);
        return out;
    }

    private interface Band {
        void run(int from, int to);
    }

    private static void runBands(int lines, Band band) {
        // Ceiling division: 1080 lines on 8 cores gives a step of 135 and 8 bands, while 10 lines
        // on 8 cores gives a step of 2 and 5 bands.
        int step = (lines + BitmapBlur.coreCount - 1) / BitmapBlur.coreCount;
        List<Callable<Void>> tasks = new ArrayList<>();
        for (int from = 0; from < lines; from += step) {
            final int start = from;
            final int end = Math.min(lines, from + step);
            tasks.add(() -> {
                band.run(start, end);
                return null;
            });
        }
        try {
            for (java.util.concurrent.Future<Void> f : BitmapBlur.threadPool.invokeAll(tasks)) {
                f.get();
            }
        } catch (InterruptedException | ExecutionException e) {
            // A failing band or an interrupt reaches the caller of blur as an unchecked
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Averages each pixel of lines [from, to) with its neighbours within radius along the line;
     * lineStride steps from one line to the next, pixelStride along a line of length count.
     */
    private static void blurLines(int[] in, int[] out, int from, int to, int lineStride,
                                  int pixelStride, int count, int radius) {
        for (int line = from; line < to; line++) {
            int base = line * lineStride;
            for (int i = 0; i < count; i++) {
                int lo = Math.max(0, i - radius);
                int hi = Math.min(count - 1, i + radius);
                int a = 0, r = 0, g = 0, b = 0;
                for (int j = lo; j <= hi; j++) {
                    int c = in[base + j * pixelStride];
                    // Alpha is shifted with >>> so an opaque pixel adds 255, not -1.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                // Near edges the window is clipped, not padded: at i=0 with radius 2 only pixels
                // 0..2 are averaged, so n=3.
                int n = hi - lo + 1;
                out[base + i * pixelStride] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
