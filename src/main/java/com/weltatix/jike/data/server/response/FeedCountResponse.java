/*
 * Adds a count of new messages to SuccessResponse; the int is zero when never assigned.
 */
package com.weltatix.jike.data.server.response;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.SuccessResponse;

@Keep
public class FeedCountResponse extends SuccessResponse {
    public int newMessageCount;
}
