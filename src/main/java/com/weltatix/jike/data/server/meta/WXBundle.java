/*
 * Carries a single url string.
 */
package com.weltatix.jike.data.server.meta;

import androidx.annotation.Keep;

@Keep
public class WXBundle {
    public String url;
}
