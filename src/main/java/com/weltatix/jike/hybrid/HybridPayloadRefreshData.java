/*
 * @Keep stops shrinking from removing or renaming the class or its key field.
 */
package com.weltatix.jike.hybrid;

import androidx.annotation.Keep;

/**
 * Payload of "rg_refresh_data": the key of the data the page asks the app to refresh.
 */
@Keep
public class HybridPayloadRefreshData {
    public String key;
}
