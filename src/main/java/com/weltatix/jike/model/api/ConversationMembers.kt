package com.weltatix.jike.model.api

import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.response.user.UserListResponse
import io.reactivex.Observable

/**
 * The members of a group chat, a page at a time; see [ConversationApi.listConversationMembers].
 */
fun Conversation.listMembers(loadMoreKey: Any?): Observable<UserListResponse> =
        ConversationApi.listConversationMembers(this, loadMoreKey)
