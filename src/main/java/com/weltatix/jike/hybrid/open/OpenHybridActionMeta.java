package com.weltatix.jike.hybrid.open;

import androidx.annotation.Keep;

/**
 * jk open 路由 meta
 */
@Keep
public class OpenHybridActionMeta {
    /**
     * Identifies the calling open app and its SDK version, both taken as given.
     */
    public String openAppId;
    public String sdkVersion;
}
