/*
 * Adds a single url string to SuccessResponse, null unless assigned.
 */
package com.weltatix.jike.data.server.response;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.SuccessResponse;

@Keep
public class ShortenUrlResponse extends SuccessResponse {
    public String url;
}
