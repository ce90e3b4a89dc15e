/*
 * Fixes the SingleResponse payload type to HashTag, giving a single hashtag result a concrete
 * class.
 */
package com.weltatix.jike.data.server.response;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.SingleResponse;
import com.weltatix.jike.data.server.meta.hashtag.HashTag;

@Keep
public class HashTagResponse extends SingleResponse<HashTag> {
}
