/*
 * Carries a single vendor string.
 */
package com.weltatix.jike.data.server.meta;

import androidx.annotation.Keep;

@Keep
public class PushVendor {

    public String vendor;

}
