/*
 * Holds one flag, disabled, false unless set.
 */
package com.weltatix.jike.data.server.meta.dynamicconfig;

import androidx.annotation.Keep;

@Keep
public class DcMention {

    public boolean disabled;
}
