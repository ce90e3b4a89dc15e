/*
 * Replaces Robolectric's media scanner shadow, so that scan requests are both recorded and
 * completed at once.
 */
package com.weltatix.jike.business.sso;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

/**
 * The media scanner as a device has it: Robolectric's records the scanned paths but never calls
 * back, so whatever waits for the scan (saving a picture before cropping it) would wait forever.
 * This one also reports each existing file as scanned, named by its path (there is no media store
 * under Robolectric).
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner extends ShadowMediaScannerConnection {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        // Robolectric's own recording runs first, so getSavedPaths still lists these paths for
        // tests that count them.
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
        // Without a callback or paths there is nothing to report, but the scan has still been
        // recorded.
        if (callback == null || paths == null) return;
        for (String path : paths) {
            File file = new File(path);
            // A path whose file does not exist is reported with a null Uri.
            callback.onScanCompleted(path, file.exists() ? Uri.fromFile(file) : null);
        }
    }
}
