/*
 * Stores a default subscription status and reports whether it means push.
 */
package com.weltatix.jike.data.server.meta.dynamicconfig;

import androidx.annotation.Keep;

@Keep
public class DcTopicSubscriptions {

    /**
     * 订阅话题的默认状态
     * 2 为默认 push
     */
    protected int defaultStatus = 2;

    /**
     * Any status other than 2 gives false.
     */
    public boolean defaultPush() {
        return defaultStatus == 2;
    }
}
