/*
 * Fixes the SingleResponse payload type to LinkInfo, giving a single link info result a concrete
 * class.
 */
package com.weltatix.jike.data.server.response;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.SingleResponse;
import com.weltatix.jike.data.server.meta.LinkInfo;

@Keep
public class LinkInfoResponse extends SingleResponse<LinkInfo> {
}
