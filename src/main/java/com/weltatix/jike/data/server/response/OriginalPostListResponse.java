/*
 * Fixes the ListResponse element type to OriginalPost, giving list results of original posts a
 * concrete, non-generic class.
 */
package com.weltatix.jike.data.server.response;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.ListResponse;
import com.weltatix.jike.data.server.meta.type.message.OriginalPost;

@Keep
public class OriginalPostListResponse extends ListResponse<OriginalPost> {
}
