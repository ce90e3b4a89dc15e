/*
 * List response whose items are plain strings. It only fixes the element type.
 */
package com.weltatix.jike.data.server.response.user;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.ListResponse;

@Keep
public class StringListResponse extends ListResponse<String> {
}
