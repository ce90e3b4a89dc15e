/*
 * Global experiment switches, currently only the wmpShare settings: an enable flag, an id and a
 * path.
 */
package com.weltatix.jike.data.server.meta.configs;

import androidx.annotation.Keep;

/**
 * 客户端实验配置
 */
@Keep
public class GlobalRollouts {
    public WmpShare wmpShare;

    @Keep
    public static class WmpShare {
        public boolean enable;
        public String appShareId;
        public String appSharePath;
    }
}
