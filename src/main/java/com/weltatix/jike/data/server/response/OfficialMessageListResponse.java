/*
 * Fixes the ListResponse element type to OfficialMessage, giving official message list results a
 * concrete, non-generic class.
 */
package com.weltatix.jike.data.server.response;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.ListResponse;
import com.weltatix.jike.data.server.meta.type.message.OfficialMessage;

@Keep
public class OfficialMessageListResponse extends ListResponse<OfficialMessage> {
}
