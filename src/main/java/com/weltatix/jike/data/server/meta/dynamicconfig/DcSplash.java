/*
 * Holds one string setting, logoAudio, null unless set.
 */
package com.weltatix.jike.data.server.meta.dynamicconfig;

import androidx.annotation.Keep;

/**
 * 开屏相关
 */
@Keep
public class DcSplash {

    public String logoAudio;
}
