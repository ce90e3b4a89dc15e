package com.weltatix.jike.business.chat

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.weltatix.jike.apiserver.ServerState
import com.weltatix.jike.apiserver.routes.ChatRoutes
import com.weltatix.jike.business.chat.message.ChatNavigator
import com.weltatix.jike.business.chat.ui.ChatContainerActivity
import com.weltatix.jike.business.chat.ui.GroupChatAvatarActivity
import com.weltatix.jike.business.chat.ui.GroupChatIntroduceDetailActivity
import com.weltatix.jike.business.chat.ui.GroupChatMemberManageActivity
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.model.api.ConversationApi
import io.belvinor.jellow.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import com.weltatix.jike.core.ServiceHub
import org.robolectric.annotation.Config

@Config(qualifiers = "h2000dp")
class GroupChatJobsTest : ChatPartTest() {

    private fun group(owner: ServerState.User, vararg members: ServerState.User) = state.locked {
        ChatRoutes.Conversation(newId(), "GROUP_CHAT", "Fans club", "we like posts", "http://127.0.0.1/avatar.jpg").also { c ->
            c.members[owner.username] = ChatRoutes.Member(owner.username, "OWNER")
            members.forEach { c.members[it.username] = ChatRoutes.Member(it.username) }
            ChatRoutes.chatState(this).conversations[c.id] = c
        }
    }

    /** The conversation as the app reads it from the server. */
    private fun fetch(c: ChatRoutes.Conversation): Conversation {
        var found: Conversation? = null
        ConversationApi.getConversation(c.id).subscribe({ found = it }, {})
        waitFor { found != null }
        return found!!
    }

    @Test
    fun groupDetailOpensAvatarIntroductionAndManagesMembers() {
        val me = loginAs()
        val friend = state.addUser("friend")
        val c = group(me, friend)
        val detail = launch<Activity> { Navigator.openGroupChatDetail(it, fetch(c)) }
        waitFor { detail.shows("Fans club") && detail.shows("friend") }

        detail.findViewById<View>(R.id.itemGroupAvatar).performClick()
        detail.started<GroupChatAvatarActivity>()
        detail.findViewById<View>(R.id.itemGroupIntroduce).performClick()
        val intro = detail.started<GroupChatIntroduceDetailActivity>()
        waitFor { intro.views<EditText>().any { it.text.toString() == "we like posts" } }

        detail.row(detail.getString(R.string.remove_member)).performClick()
        val manage = detail.started<GroupChatMemberManageActivity>()
        waitFor { manage.shows("friend") }
        manage.row("friend").findViewById<View>(R.id.tvKickOut).performClick()
        pickInDialog()
        waitFor { c.members[friend.username]?.membership == "KICKED" && !manage.shows("friend") }
    }

    @Test
    fun joinsAGroupFromItsCoverAndOpensTheChat() {
        loginAs()
        val c = group(state.addUser("owner"))
        val cover = launch<Activity> { ChatNavigator.openChat(it, fetch(c)) }
        waitFor { cover.shows("Fans club") }
        cover.findViewById<View>(R.id.btnJoin).performClick()
        waitFor { c.members.size == 2 }
        cover.started<ChatContainerActivity>()
    }

    @Test
    fun aMessageTheServerRefusesIsMarkedFailed() {
        val me = loginAs()
        val c = group(state.addUser("owner"), me)
        val chat = launch<ChatContainerActivity> { ChatNavigator.openChat(it, fetch(c)) }
        waitFor { chat.shows("Fans club") }
        // kicked out meanwhile: the server refuses what I send
        state.locked { c.members.getValue(me.username).membership = "KICKED" }
        // the first message of a group chat waits for the speaking rules to be accepted
        ServiceHub.storeService.put("group_chat_pact_dialog_shown", false)
        chat.send("anyone here?")
        settle()
        assertTrue(chat.chatMessages().isEmpty())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConfirm).performClick()
        // my messages show on the row's right side, with the retry mark of a failed send
        waitFor { chat.chatMessages().isNotEmpty() && chat.row("anyone here?").tree().any { it.id == R.id.ivStatus && it.isShown } }
        assertEquals(-1, chat.chatMessages().first().status)
        assertTrue(state.chatMessages.none { it.conversationId == c.id && "anyone here?" in it.content })
    }
}
