/*
 * Binds ListResponse to Message, giving a message list its own concrete, non-generic response
 * class.
 */
package com.weltatix.jike.data.server.response.message;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.ListResponse;
import com.weltatix.jike.data.server.meta.type.message.Message;

@Keep
public class MessageListResponse extends ListResponse<Message> {
}
