/*
 * Holds one source bitmap and blurs it on demand through a DefaultBlurFilter made at construction.
 * A fixed thread pool sized to the processor count is created once for the whole package.
 */
package com.weltatix.jike.blur;

import android.graphics.Bitmap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapBlur {
    static final int coreCount = Runtime.getRuntime().availableProcessors();
    /**
     * Static and package-visible, so every instance shares one pool with one thread per available
     * processor.
     */
    static final ExecutorService threadPool = Executors.newFixedThreadPool(coreCount);
    private final BlurFilter blurFilter;
    private final Bitmap source;

    public BitmapBlur(Bitmap source) {
        this.source = source;
        this.blurFilter = new DefaultBlurFilter();
    }

    public Bitmap blur(int radius) {
        // The int radius widens to the float the filter contract takes.
        return blurFilter.blur(source, radius);
    }
}
