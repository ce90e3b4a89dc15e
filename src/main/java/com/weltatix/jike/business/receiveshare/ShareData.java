/*
 * Holds the Uri of a received share, set once at construction in a public field that callers may
 * reassign.
 */
package com.weltatix.jike.business.receiveshare;

import android.net.Uri;

public class ShareData {
    public Uri uri;

    public ShareData(Uri uri) {
        this.uri = uri;
    }
}
