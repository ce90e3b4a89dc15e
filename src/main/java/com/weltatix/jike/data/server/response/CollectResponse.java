/*
 * Adds the time an item was collected to SuccessResponse.
 */
package com.weltatix.jike.data.server.response;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.SuccessResponse;
import com.weltatix.jike.core.json.DateTime;

@Keep
public class CollectResponse extends SuccessResponse {
    /**
     * Starts as DateTime.invalid() instead of null, so code reading an unassigned value gets an
     * invalid marker rather than a null.
     */
    public DateTime collectedTime = DateTime.invalid();
}
