/*
 * Bitmap allocation helpers that survive one out-of-memory failure. Each public method forwards to
 * a private twin with a retry count of 1. The twin catches OutOfMemoryError, requests garbage
 * collection and calls itself with the count lowered, so at most two attempts run; a second
 * failure is logged and becomes a null result. Callers must handle null from every allocating
 * method here, and drawableToBitmap also returns null for unsupported drawables.
 */
package com.weltatix.jike.widget.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.weltatix.jike.core.graphics.BitmapProvider;
import com.weltatix.jike.core.log.Logger;

public class BitmapUtils {

    /**
     * ARGB_8888 uses four bytes per pixel, so createBitmap(100, 100) asks for about 40,000 bytes.
     */
    public static final Bitmap.Config DEFAULT_CONFIG = Bitmap.Config.ARGB_8888;

    public static Bitmap createBitmap(int width, int height) {
        return createBitmapWithRetry(width, height, DEFAULT_CONFIG, 1);
    }

    public static Bitmap cropBitmap(Bitmap src, int x, int y, int w, int h) {
        return cropBitmapWithRetry(src, x, y, w, h, 1);
    }

    public static Bitmap createBitmapFromPixels(int pixels[], int width, int height, Bitmap.Config config) {
        return createBitmapFromPixelsWithRetry(pixels, width, height, config, 1);
    }

    public static Bitmap scaleBitmap(Bitmap src, int dstWidth, int dstHeight) {
        return scaleBitmapWithRetry(src, dstWidth, dstHeight, 1);
    }

    public static Bitmap scaleBitmapByFactor(Bitmap bitmap, float factor) {
        return scaleBitmapWithRetry(bitmap, factor, 1);
    }

    /**
     * Bitmap drawables and BitmapProvider implementations hand back their existing bitmap. Vector
     * drawables are rendered into a new bitmap at their intrinsic size, and any other drawable
     * type yields null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmap = bitmapDrawable.getBitmap();
        } else if (drawable instanceof BitmapProvider) {
            bitmap = ((BitmapProvider) drawable).getBitmap();
        } else if (drawable instanceof VectorDrawable
                || drawable instanceof VectorDrawableCompat) {
            bitmap = createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            Canvas canvas = new Canvas(bitmap);
            // A drawable paints within its bounds, so they are set to the whole new bitmap before
            // drawing.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    private static Bitmap scaleBitmapWithRetry(Bitmap src, float scale, int retry) {
        try {
            // Each side is truncated after scaling, so a 101-pixel width at scale 0.5 becomes 50.
            // A factor that drops a side to 0 makes createScaledBitmap throw an
            // IllegalArgumentException, which is not caught here.
            return Bitmap.createScaledBitmap(src, (int) (src.getWidth() * scale),
                    (int) (src.getHeight() * scale), true);
        } catch (OutOfMemoryError e) {
            if (retry > 0) {
                // Collecting before the single retry gives the second allocation a chance at freed
                // memory. A count of 0 ends the recursion.
                System.gc();
                return scaleBitmapWithRetry(src, scale, retry - 1);
            } else {
                Logger.error(e);
                return null;
            }
        }
    }

    private static Bitmap createBitmapWithRetry(int width, int height, Bitmap.Config config, int retry) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            if (retry > 0) {
                System.gc();
                return createBitmapWithRetry(width, height, config, retry - 1);
            } else {
                Logger.error(e);
                return null;
            }
        }
    }

    private static Bitmap scaleBitmapWithRetry(Bitmap src, int dstWidth, int dstHeight, int retry) {
        try {
            return Bitmap.createScaledBitmap(src, dstWidth, dstHeight, true);
        } catch (OutOfMemoryError e) {
            if (retry > 0) {
                System.gc();
                return scaleBitmapWithRetry(src, dstWidth, dstHeight, retry - 1);
            } else {
                Logger.error(e);
                return null;
            }
        }
    }

    private static Bitmap cropBitmapWithRetry(Bitmap src, int x, int y, int w, int h, int retry) {
        try {
            // With a null matrix the region is copied unscaled. x, y, w and h must lie within src,
            // or createBitmap throws an IllegalArgumentException that is not caught here.
            return Bitmap.createBitmap(src, x, y, w, h, null, true);
        } catch (OutOfMemoryError e) {
            if (retry > 0) {
                // Only the crop and pixel-array paths log the first failure at debug level before
                // retrying.
                Logger.d(e.toString());
                System.gc();
                return cropBitmapWithRetry(src, x, y, w, h, retry - 1);
            } else {
                Logger.error(e);
                return null;
            }
        }
    }

    private static Bitmap createBitmapFromPixelsWithRetry(int pixels[], int width, int height, Bitmap.Config config, int retry) {
        try {
            // The pixel array must hold at least width times height colours, read row by row.
            return Bitmap.createBitmap(pixels, width, height, config);
        } catch (OutOfMemoryError e) {
            if (retry > 0) {
                Logger.d(e.toString());
                System.gc();
                return createBitmapFromPixelsWithRetry(pixels, width, height, config, retry - 1);
            } else {
                Logger.error(e);
                return null;
            }
        }
    }
}
