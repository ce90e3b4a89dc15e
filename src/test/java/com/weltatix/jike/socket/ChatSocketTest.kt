/*
 * Checks that a chat message the server pushes over the socket ends up in the app's message cache
 * for its conversation. The server's connection count is read before connecting, so the test can
 * tell its own connection from any left by earlier tests. After disconnecting, it waits for that
 * count to drop back.
 */
package com.weltatix.jike.socket

import com.google.gson.JsonObject
import com.weltatix.jike.apiserver.routes.ChatRoutes
import com.weltatix.jike.apiserver.routes.SocketRoutes
import com.weltatix.jike.business.chat.message.ChatManager
import com.weltatix.jike.business.chat.message.ChatSender
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.testing.AppTest
import org.junit.Test

/** The chat's socket.io channel (SocketClient under WSService) against the replacement. */
class ChatSocketTest : AppTest() {

    @Test
    fun messagePushedOverTheSocketReachesTheChat() {
        val me = loginAs()
        val friend = server.state.addUser("friend", "+86", "1390000" + (1000..9999).random(), "secret1")
        val conversation = ChatRoutes.privateConversation(server.state, me.username, friend.username)
        // as the conversation list does, then the app comes to the foreground
        val before = SocketRoutes.connectedCount(server.state)
        ChatSender.clearCache() // subscriptions of earlier tests' accounts
        ChatSender.registerSocket()
        ServiceHub.websocketService.connect()
        waitFor { SocketRoutes.connectedCount(server.state) > before }

        // The message is posted on the server side, as sent by the friend, not through the app.
        val sent = ChatRoutes.postMessage(server.state, conversation, friend.username, "text", JsonObject().apply { addProperty("text", "hi") })
        waitFor {
            ChatManager.conversationCache.getConversation(conversation.id)
                    ?.let { c -> ChatManager.messageCache.getMessages(c).any { it.id == sent.id } } == true
        }
        ServiceHub.websocketService.disconnect()
        ChatSender.clearCache()
        waitFor { SocketRoutes.connectedCount(server.state) <= before } // closed on the server too
    }
}
