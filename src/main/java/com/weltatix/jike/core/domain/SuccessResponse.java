package com.weltatix.jike.core.domain;

import androidx.annotation.Keep;

/**
 * A server response that came back without an error.
 */
@Keep
public class SuccessResponse extends ServerResponse {
}
