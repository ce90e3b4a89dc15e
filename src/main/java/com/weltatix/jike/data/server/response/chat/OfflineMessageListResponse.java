/*
 * Binds ListResponse to OfflineMessage, giving a list of offline messages a concrete response
 * class.
 */
package com.weltatix.jike.data.server.response.chat;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.ListResponse;
import com.weltatix.jike.data.server.meta.chat.OfflineMessage;

@Keep
public class OfflineMessageListResponse extends ListResponse<OfflineMessage> {
}
