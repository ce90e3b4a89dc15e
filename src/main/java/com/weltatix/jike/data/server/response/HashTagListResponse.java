/*
 * Fixes the ListResponse element type to HashTag, giving list results of hashtags a concrete
 * class.
 */
package com.weltatix.jike.data.server.response;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.ListResponse;
import com.weltatix.jike.data.server.meta.hashtag.HashTag;

@Keep
public class HashTagListResponse extends ListResponse<HashTag> {
}
