package com.weltatix.jike.business.chat

import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.weltatix.jike.apiserver.ServerState
import com.weltatix.jike.apiserver.routes.ChatRoutes
import com.weltatix.jike.apiserver.routes.SocketRoutes
import com.weltatix.jike.business.chat.message.ChatNavigator
import com.weltatix.jike.business.chat.ui.ChatContainerActivity
import com.weltatix.jike.business.chat.ui.ChatConversationListFragment
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.global.Navigator
import io.belvinor.jellow.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = "h2000dp")
class ChatJobsTest : ChatPartTest() {

    private fun say(c: ChatRoutes.Conversation, from: ServerState.User, text: String) =
            ChatRoutes.postMessage(state, c, from.username, "text", JsonObject().apply { addProperty("text", text) })

    private fun ChatContainerActivity.send(text: String) {
        // the input comes once the chat's status has loaded
        waitFor { findViewById<EditText>(R.id.etInput) != null }
        findViewById<EditText>(R.id.etInput).setText(text)
        findViewById<TextView>(R.id.tvSend).performClick()
    }

    @Test
    fun sendsATextMessageToAUser() {
        val me = loginAs()
        val friend = state.addUser("friend")
        val screen = launch<ChatContainerActivity> { ChatNavigator.openUserChat(it, User().apply { username = friend.username }) }
        screen.send("hello friend")
        waitFor { screen.shows("hello friend") }
        assertEquals(me.username, state.chatMessages.single { "hello friend" in it.content }.sender)
    }

    @Test
    fun opensAChatFromTheListAndReceivesOverTheSocket() {
        val me = loginAs()
        val friend = state.addUser("friend")
        val c = ChatRoutes.privateConversation(state, me.username, friend.username)
        say(c, me, "hi")
        say(c, friend, "hey there")
        val list = launch<android.app.Activity> { Navigator.openFragment(it, ChatConversationListFragment::class.java) }
        waitFor { list.shows("hey there") }
        // one unread message from the friend, read once the chat is open
        assertTrue(list.row("hey there").tree().any { it is TextView && it.text.toString() == "1" })
        list.row("hey there").performClick()
        val chat = list.started<ChatContainerActivity>()
        waitFor { chat.shows("hey there") && c.members[me.username]?.lastReadId == state.chatMessages.last().id }
        waitFor { SocketRoutes.connectedCount(state) > 0 }
        say(c, friend, "pushed")
        waitFor { chat.shows("pushed") }
    }
}
