/*
 * Package-private holder of one flag, enabled, false by default.
 */
package com.weltatix.jike.data.server.meta.dynamicconfig;

import androidx.annotation.Keep;

@Keep
class DcTopicGame {

    /**
     * 整个游戏功能的开启还是关闭
     */
    public boolean enabled;
}
