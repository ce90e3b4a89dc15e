/*
 * Holds an icon address, its caption text, a target page address and a numeric level.
 */
package com.weltatix.jike.data.server.meta.couple;

import androidx.annotation.Keep;

@Keep
public class CoupleStatus {

    public String iconUrl;
    public String iconText;
    public String targetPageUrl;
    public float level;
}
