/*
 * Finds the largest texture edge the device's OpenGL ES 1.x driver reports, caches it for the
 * process, and wraps bitmap downscaling in an Observable. getMaxTextureSize calls
 * queryMaxTextureSize lazily on first use. That query builds a throwaway EGL pbuffer and context
 * to read the limit, then tears them down. exceedsMaxTextureSize compares dimensions against the
 * cached value. compressBitmap defers the scaling to subscription and falls back to the input
 * bitmap when scaling runs out of memory.
 */
package com.weltatix.jike.model.api;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.GLES10;

import com.weltatix.jike.core.util.RxUtils;
import com.weltatix.jike.helper.BitmapUtils;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class BitmapApi {
    // 缓存的最大纹理尺寸，0 表示尚未查询
    private static int maxTextureSize = 0;

    /**
     * Returns the cached limit and queries only on the first call. A failed query and a reported 0
     * both leave 4096 as the value, so the field is non-zero after any call and the query is not
     * retried.
     */
    public static int getMaxTextureSize() {
        if (maxTextureSize == 0) {
            try {
                maxTextureSize = queryMaxTextureSize();
            } catch (Exception ignored) {
            }

            if (maxTextureSize == 0) {
                maxTextureSize = 4096;
            }
        }
        return maxTextureSize;
    }

    /**
     * GL_MAX_TEXTURE_SIZE can only be read with a GL context current on the calling thread, so
     * this first builds one: the default display, its first config, a 64x64 offscreen pbuffer and
     * a client-version-1 context to match GLES10.
     */
    private static int queryMaxTextureSize() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        egl.eglInitialize(display, version);
        int[] numberConfigs = new int[1];
        EGLConfig[] configs = new EGLConfig[1];
        egl.eglGetConfigs(display, configs, 1, numberConfigs);
        // With no config available, the limit is read from whatever context, if any, is already
        // current on this thread; a 0 result is replaced by 4096 in getMaxTextureSize.
        if (numberConfigs[0] == 0) {
            int[] maxSize = new int[1];
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
            return maxSize[0];
        }
        EGLConfig config = configs[0];
        int[] attributes = new int[]{EGL10.EGL_WIDTH, 64, EGL10.EGL_HEIGHT, 64, EGL10.EGL_NONE};
        EGLSurface pbuffer = egl.eglCreatePbufferSurface(display, config, attributes);
        int[] contextAttributes = new int[]{
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 1, EGL10.EGL_NONE};
        EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttributes);
        egl.eglMakeCurrent(display, pbuffer, pbuffer, context);
        int[] maxSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        // Unbinds before destroying, since EGL only frees a surface or context once it is no
        // longer current. Terminate comes last because it invalidates the display the destroy
        // calls use.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, pbuffer);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
        return maxSize[0];
    }

    /**
     * The transform runs when the Observable is subscribed, not when this is called, and each
     * subscription scales the bitmap again.
     */
    public static Observable<Bitmap> compressBitmap(Bitmap bitmap, int maxSize) {
        return Observable.create((ObservableOnSubscribe<Bitmap>) emitter -> doCompressBitmap(bitmap, maxSize, emitter))
                .compose(RxUtils.mainThreadTransformer());
    }

    private static void doCompressBitmap(Bitmap bitmap, int maxSize, ObservableEmitter<Bitmap> emitter) {
        try {
            emitter.onNext(BitmapUtils.transformBitmap(bitmap, maxSize));
            emitter.onComplete();
        } catch (OutOfMemoryError e) {
            System.gc();
            if (bitmap != null) {
                emitter.onNext(bitmap);
                emitter.onComplete();
            } else {
                emitter.onError(e);
            }
        } catch (Exception e) {
            emitter.onError(e);
        }
    }

    /**
     * The comparison is strict: with a 4096 limit, 4096x4096 gives false while 4097x100 gives
     * true. The first call may run the EGL query.
     */
    public static boolean exceedsMaxTextureSize(int width, int height) {
        return width > getMaxTextureSize() || height > getMaxTextureSize();
    }
}
