/*
 * Fixes the type argument of SingleResponse to ChatCreationInvitation, so callers get a concrete,
 * non-generic class.
 */
package com.weltatix.jike.data.server.response.chat;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.SingleResponse;
import com.weltatix.jike.data.server.meta.chat.ChatCreationInvitation;

@Keep
public class ChatCreationInvitationResponse extends SingleResponse<ChatCreationInvitation> {
}
