/*
 * Combines three streams: whether a private conversation is in the opening poke state, whether the
 * latest message came from the other user, and the latest user info. When the first two are both
 * true, it calls onApproved on the main thread with that info. Nothing fires until each of the
 * three update methods has been called at least once, because combineLatest needs a value from
 * every subject. dispose emits the SignalTrigger signal that the subscription is composed with.
 */
package com.weltatix.jike.business.chat.message

import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.chat.message.ChatMessage
import com.weltatix.jike.data.server.meta.chat.message.UserChatMessage
import com.weltatix.jike.data.server.response.user.UserResponse
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.helper.SignalTrigger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject

/**
 * 处于 opening poke 状态且收到对方消息时，用最新的用户信息回调 [onApproved]
 **/
class ChatStatusController(val onApproved: (UserResponse) -> Unit) {

    private val pokeStatusSubject = BehaviorSubject.create<Boolean>()
    private val incomingMessageSubject = BehaviorSubject.create<Boolean>()
    private val userInfoSubject = BehaviorSubject.create<UserResponse>()
    private val subscriptionManager = SignalTrigger()

    init {
        Observable.combineLatest(pokeStatusSubject, incomingMessageSubject, userInfoSubject) { a, b, info -> Pair(a && b, info) }
                .compose(subscriptionManager.asTransformer<Pair<Boolean, UserResponse>>())
                .filter { it.first }
                .map { it.second }
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { onApproved(it) },
                        {}
                )
    }

    /**
     * 判断是否是 opening poke 状态：对方状态为 poke 且自己状态为 chat
     * */
    fun updatePokeStatus(conversation: Conversation) {
        // Other conversation types emit nothing, so the poke flag keeps its last value.
        if (conversation.type == "PRIVATE_CHAT") {
            val isOpenedPoke = conversation.statusMap[conversation.user.username] == "poke"
                    && conversation.statusMap[UserManager.getInstance().user.username] == "chat"
            pokeStatusSubject.onNext(isOpenedPoke)
        }
    }

    /**
     * 判断有没有他发给我的消息
     */
    fun updateIncomingState(message: ChatMessage?) {
        // A null message or a non-user message counts as not incoming.
        val userMessage = message as? UserChatMessage
        val incomingMessage = userMessage != null && !userMessage.isMine()
        incomingMessageSubject.onNext(incomingMessage)
    }


    fun emitUserInfo(info: UserResponse) {
        userInfoSubject.onNext(info)
    }

    fun dispose() {
        subscriptionManager.emitSignal()
    }


}
