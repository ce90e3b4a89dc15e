/*
 * Fixes the SingleResponse payload type to OriginalPost, giving a single original post result a
 * concrete, non-generic class.
 */
package com.weltatix.jike.data.server.response;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.SingleResponse;
import com.weltatix.jike.data.server.meta.type.message.OriginalPost;

@Keep
public class OriginalPostResponse extends SingleResponse<OriginalPost> {
}
