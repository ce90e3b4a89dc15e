/*
 * Adds a map from String keys to String values to SuccessResponse.
 */
package com.weltatix.jike.data.server.response;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.SuccessResponse;

import java.util.HashMap;
import java.util.Map;

@Keep
public class HighlightResultResponse extends SuccessResponse {
    /**
     * Starts as an empty HashMap, so code reading an unassigned field sees an empty map instead of
     * null.
     */
    public Map<String, String> data = new HashMap<>();
}
