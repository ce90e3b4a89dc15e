/*
 * Wraps one distinctId string; the no-arg constructor leaves it null.
 */
package com.weltatix.jike.data.server.meta.chat;

import androidx.annotation.Keep;

@Keep
public class Echo {
    public String distinctId;

    public Echo() {
    }

    public Echo(String distinctId) {
        this.distinctId = distinctId;
    }
}
