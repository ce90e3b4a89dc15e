/*
 * Fixes the SingleResponse payload type to a boxed Long value.
 */
package com.weltatix.jike.data.server.response;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.SingleResponse;

@Keep
public class TimestampResponse extends SingleResponse<Long> {
}
