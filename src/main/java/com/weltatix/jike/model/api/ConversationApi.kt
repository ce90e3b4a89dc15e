/*
 * Wraps the chat and conversation endpoints as RxJava streams. Each method builds a JSON request
 * through RequestFactory, adds its parameters and returns the server response; some calls reduce
 * that response to its payload with unwrapData or RxUtils.dataTransformer. Joining a conversation
 * and editing its intro or avatar are chained with flatMap to getConversation, so callers receive
 * the conversation as fetched after the change. Message pages pass through fetchChatMessages and
 * filterValid before chatMessages narrows them to a Single. No state is kept between calls.
 */
package com.weltatix.jike.model.api

import com.weltatix.jike.business.chat.message.ConversationTarget
import com.weltatix.jike.core.domain.SuccessResponse
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.RxUtils
import com.weltatix.jike.data.client.ability.Identifiable
import com.weltatix.jike.data.client.ability.Validatable
import com.weltatix.jike.data.server.meta.chat.ChatCreationInvitation
import com.weltatix.jike.data.server.meta.chat.ChatRecord
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.chat.ConversationInfo
import com.weltatix.jike.data.server.meta.chat.message.ChatMessage
import com.weltatix.jike.data.server.meta.chat.message.UserChatMessage
import com.weltatix.jike.data.server.meta.type.banner.Banner
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.data.server.response.TypeNeoListResponse
import com.weltatix.jike.data.server.response.chat.ChatCreationInvitationResponse
import com.weltatix.jike.data.server.response.chat.ChatMessageListResponse
import com.weltatix.jike.data.server.response.chat.ChatMessageLoadMoreKey
import com.weltatix.jike.data.server.response.chat.ChatMessageResponse
import com.weltatix.jike.data.server.response.chat.ConversationListResponse
import com.weltatix.jike.data.server.response.chat.ConversationResponse
import com.weltatix.jike.data.server.response.chat.InteractiveMessagesResponse
import com.weltatix.jike.data.server.response.user.UserListResponse
import com.weltatix.jike.helper.processData
import com.weltatix.jike.helper.unwrapData
import com.weltatix.jike.network.ApiUrl
import com.weltatix.jike.network.RequestFactory
import io.reactivex.Observable
import io.reactivex.Single

/**
 * Singleton with no fields; every call starts a new request from RequestFactory.jsonRequest and
 * shares nothing with other calls.
 */
object ConversationApi {

    /**
     * The page key is typed Any? and forwarded to addParam as is. Elsewhere in this object,
     * chatMessages passes null when it has no bound.
     */
    @JvmStatic
    fun loadInteractiveMessages(loadMoreKey: Any?): Observable<InteractiveMessagesResponse> {
        return RequestFactory.jsonRequest(InteractiveMessagesResponse::class.java)
                .addParam("loadMoreKey", loadMoreKey)
                .fetch("/interactiveMessages/list")
    }

    @JvmStatic
    fun loadConversationList(loadMoreKey: Any?): Observable<ConversationListResponse> {
        return RequestFactory.jsonRequest(ConversationListResponse::class.java)
                .addParam("loadMoreKey", loadMoreKey)
                .fetch("/pokes/list")
    }

    // Fills in missing conversation ids, drops invalid messages and reverses the page order
    private fun fetchChatMessages(conversation: Conversation, loadMoreKey: Any?): Observable<ChatMessageListResponse> {
        // The target's ids are keyed under "conversationId" first, and the page key is added to
        // them. Null conversation ids on each page are filled from conversation.id() before
        // filterValid runs, so the messages that are kept and the ids that are logged belong to a
        // message that has its conversation set.
        return RequestFactory.jsonRequest(ChatMessageListResponse::class.java)
                .setParams(ConversationTarget.fromConversation(conversation).toIdMap("conversationId"))
                .addParam("loadMoreKey", loadMoreKey)
                .fetch("/chatMessages/list")
                .doOnNext { it.data.forEach { if (it.conversationId == null) it.conversationId = conversation.id() } }
                .doOnNext { it.data = filterValid(it.data) }
                .processData { it.reverse() }
    }

    /**
     * Returns a new list that holds only the entries whose isValid() is true, in their original
     * order. An empty input gives an empty list. An invalid entry is logged only when it is also
     * Identifiable; any other invalid entry is dropped without a log.
     */
    private fun <T : Validatable> filterValid(list: List<T>): List<T> {
        // Collecting into a fresh ArrayList keeps the result a mutable list that is separate from
        // the response's original list.
        return list.filterTo(ArrayList()) {
            val isValid = it.isValid()
            if (!isValid && it is Identifiable) {
                // The exception is only logged, never thrown, so one bad message drops out of the
                // page without failing the whole request.
                Logger.getInstance().err(Validatable.ValidationFailedException("chat message id=${it.id()}"))
            }
            isValid
        }
    }

    fun chatMessages(conversation: Conversation, loadMoreAfterId: String? = null, loadMoreBeforeId: String? = null): Single<ChatMessageListResponse> {
        val loadMoreKey = when {
            loadMoreAfterId != null -> ChatMessageLoadMoreKey.ofMax(loadMoreAfterId)
            loadMoreBeforeId != null -> ChatMessageLoadMoreKey.ofMin(loadMoreBeforeId)
            else -> null
        }
        // firstOrError keeps only the first emitted page. If the stream completes without
        // emitting, the Single fails with NoSuchElementException.
        return fetchChatMessages(conversation, loadMoreKey)
                .firstOrError()
    }

    @JvmStatic
    fun sendChatMessage(conversation: Conversation, message: UserChatMessage, silent: Boolean, markAsRead: Boolean): Observable<ChatMessage> {
        // The conversation's ref is sent as "ref" and the message's ref as "pageName".
        // dataTransformer turns the ChatMessageResponse stream into the ChatMessage stream that
        // the signature returns.
        return RequestFactory.jsonRequest(ChatMessageResponse::class.java)
                .setParams(ConversationTarget.fromConversation(conversation).toIdMap("conversationId"))
                .addParam("type", message.type)
                .addParam("payload", message.payload)
                .addParam("echo", message.echo)
                .addParam("ref", conversation.ref)
                .addParam("pageName", message.ref)
                .addParam("silent", silent)
                .addParam("markAsRead", markAsRead)
                .fetch("/chatMessages/send")
                .compose(RxUtils.dataTransformer())
    }

    @JvmStatic
    fun deleteConversation(id: String): Observable<SuccessResponse> {
        return RequestFactory.jsonRequest(SuccessResponse::class.java)
                .addParam("id", id)
                .fetch("/conversations/delete")
    }

    @JvmStatic
    fun markConversationRead(identity: ConversationTarget): Observable<SuccessResponse> {
        // Without a conversation id no request is sent. The empty Observable completes without
        // emitting, so a subscriber's onNext never runs.
        return if (!identity.hasConversationId())
            Observable.empty()
        else RequestFactory.jsonRequest(SuccessResponse::class.java)
                .addParam("id", identity.conversationId)
                .fetch("/conversations/read")
    }

    @JvmStatic
    fun markConversationRead(conversation: Conversation): Observable<SuccessResponse> {
        // Converts the conversation into a ConversationTarget and takes the same no-id shortcut as
        // the overload above.
        return markConversationRead(ConversationTarget.fromConversation(conversation))
    }

    @JvmStatic
    fun getConversationStatus(identity: ConversationTarget): Observable<ConversationInfo> {
        // The target's ids are keyed under "id" here, while the message calls key them under
        // "conversationId". The call uses get rather than fetch.
        return RequestFactory.jsonRequest(ConversationInfo::class.java)
                .setParams(identity.toIdMap("id"))
                .get("/conversations/status")
    }

    fun getConversation(id: String): Observable<Conversation> {
        // unwrapData reduces the ConversationResponse to the Conversation inside it.
        return RequestFactory.jsonRequest(ConversationResponse::class.java)
                .addParam("id", id)
                .get("/conversations/get")
                .unwrapData()
    }

    @JvmStatic
    fun editConversationName(conversation: Conversation, name: String): Observable<SuccessResponse> {
        // Unlike the intro and avatar edits on the same endpoint, this returns only the
        // SuccessResponse and does not fetch the conversation again.
        return RequestFactory.jsonRequest(SuccessResponse::class.java)
                .addParam("id", conversation.id)
                .addParam("name", name)
                .fetch("/conversations/edit")
    }

    @JvmStatic
    fun editConversationIntro(conversation: Conversation, intro: String): Observable<Conversation> {
        // The edit request runs first. Only after it emits does flatMap issue getConversation, so
        // a failed edit never triggers the second request, and the result reflects the server's
        // state after the edit.
        return RequestFactory.jsonRequest(SuccessResponse::class.java)
                .addParam("id", conversation.id)
                .addParam("intro", intro)
                .fetch("/conversations/edit")
                .flatMap { getConversation(conversation.id) }
    }

    @JvmStatic
    fun editConversationAvatar(conversation: Conversation, avatarKey: String): Observable<Conversation> {
        // Same chain as editConversationIntro, with avatarKey in place of intro.
        return RequestFactory.jsonRequest(SuccessResponse::class.java)
                .addParam("id", conversation.id)
                .addParam("avatarKey", avatarKey)
                .fetch("/conversations/edit")
                .flatMap { getConversation(conversation.id) }
    }

    @JvmStatic
    fun updateConversationSettings(conversation: Conversation, silent: Boolean): Observable<SuccessResponse> {
        // Sends only the silent flag for this conversation to the settings endpoint.
        return RequestFactory.jsonRequest(SuccessResponse::class.java)
                .addParam("id", conversation.id)
                .addParam("silent", silent)
                .fetch("/conversations/updateSettings")
    }

    @JvmStatic
    fun listConversationMembers(conversation: Conversation, loadMoreKey: Any? = null, limit: Int = ApiUrl.getApiVersion()): Observable<UserListResponse> {
        // Both paging arguments have defaults. Because @JvmOverloads is absent, Java callers must
        // still pass all three arguments.
        return RequestFactory.jsonRequest(UserListResponse::class.java)
                .addParam("id", conversation.id)
                .addParam("limit", limit)
                .addParam("loadMoreKey", loadMoreKey)
                .get("/conversations/members/list")
    }

    fun listAllConversationMembers(conversation: Conversation): Observable<UserListResponse> {
        // Sends no limit or page key, unlike listConversationMembers.
        return RequestFactory.jsonRequest(UserListResponse::class.java)
                .addParam("id", conversation.id)
                .get("/conversations/members/listAll")
    }

    @JvmStatic
    fun joinConversation(id: String): Observable<Conversation> {
        // Joins first, then fetches the conversation by the same id, so the emitted Conversation
        // is the one the server returns after the join.
        return RequestFactory.jsonRequest(SuccessResponse::class.java)
                .addParam("id", id)
                .fetch("/conversations/join")
                .flatMap { getConversation(id) }
    }

    @JvmStatic
    fun leaveConversation(conversation: Conversation): Observable<SuccessResponse> {
        return RequestFactory.jsonRequest(SuccessResponse::class.java)
                .addParam("id", conversation.id)
                .fetch("/conversations/leave")
    }

    @JvmStatic
    fun kickOutMember(conversation: Conversation, member: User): Observable<SuccessResponse> {
        // The member is identified by username, not by id.
        return RequestFactory.jsonRequest(SuccessResponse::class.java)
                .addParam("id", conversation.id)
                .addParam("username", member.username)
                .fetch("/conversations/members/kickout")
    }

    @JvmStatic
    fun getGroupChatCreationInvitation(id: String): Observable<ChatCreationInvitation> {
        // unwrapData reduces the response to its ChatCreationInvitation.
        return RequestFactory.jsonRequest(ChatCreationInvitationResponse::class.java)
                .addParam("id", id)
                .get("/conversations/groupChatCreationInvitations/get")
                .unwrapData()
    }

    @JvmStatic
    fun createGroupChat(param: ChatRecord): Observable<Conversation> {
        // ChatRecord's fields map in order to invitationId, name, intro and avatarKey. The created
        // conversation is unwrapped from the response.
        return RequestFactory.jsonRequest(ConversationResponse::class.java)
                .addParam("invitationId", param.primary)
                .addParam("name", param.secondary)
                .addParam("intro", param.tertiary)
                .addParam("avatarKey", param.extra)
                .fetch("/conversations/createGroupChat")
                .unwrapData()
    }

    @JvmStatic
    fun listGroupChatsByTopic(topicId: String, priorGroupChatId: String?, loadMoreKey: Any?): Observable<ConversationListResponse> {
        // priorGroupChatId is nullable and is passed to addParam unchanged.
        return RequestFactory.jsonRequest(ConversationListResponse::class.java)
                .addParam("topicId", topicId)
                .addParam("priorGroupChatId", priorGroupChatId)
                .addParam("loadMoreKey", loadMoreKey)
                .fetch("/conversations/listGroupChatsByTopic")
    }

    fun listContacts(loadMoreKey: Any?): Observable<TypeNeoListResponse> {
        return RequestFactory.jsonRequest(TypeNeoListResponse::class.java)
                .addParam("loadMoreKey", loadMoreKey)
                .fetch("/conversations/listContacts")
    }

    fun searchGroupChatMembers(conversationId: String, keyword: String, loadMoreKey: Any?): Observable<UserListResponse> {
        return RequestFactory.jsonRequest(UserListResponse::class.java)
                .addParam("keyword", keyword)
                .addParam("conversationId", conversationId)
                .addParam("loadMoreKey", loadMoreKey)
                .fetch("/conversations/searchGroupChatMember")
    }

    fun trackBanner(banner: Banner) {
        // Fire and forget: the returned Disposable is not kept, and the tracking result is never
        // read.
        TypeNeoApi.track(banner).subscribe()
    }

}
