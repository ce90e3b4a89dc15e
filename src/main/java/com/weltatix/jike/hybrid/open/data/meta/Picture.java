/*
 * Plain image descriptor with full, thumbnail and middle URLs plus a format string.
 */
package com.weltatix.jike.hybrid.open.data.meta;

import androidx.annotation.Keep;

@Keep
public class Picture {
    public String picUrl;
    public String thumbnailUrl;
    public String middlePicUrl;
    public String format;
}
