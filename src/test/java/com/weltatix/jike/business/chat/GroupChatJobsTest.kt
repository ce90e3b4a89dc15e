/*
 * Robolectric tests that drive the group chat screens against the fake server held in the base
 * class's `state`. Each test logs in, seeds a conversation with `group`, and reads it back through
 * the app's own API with `fetch` so that screens get the app-side `Conversation`. It then opens a
 * screen through the app's navigators, taps and types, and checks both the views and the
 * server-side conversation object that the routes change in place. Server state is only changed
 * inside `state.locked`, and `answerPick` stands in for the system picture picker by handing a
 * real PNG file back as the picker's result.
 */
package com.weltatix.jike.business.chat

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import com.weltatix.jike.apiserver.routes.FeedPostRoutes
import com.weltatix.jike.business.chat.ui.CreateGroupChatActivity
import com.weltatix.jike.core.util.PermissionUtil
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.weltatix.jike.apiserver.RouteTable
import com.weltatix.jike.apiserver.ServerState
import com.weltatix.jike.apiserver.routes.SocketRoutes
import com.google.gson.JsonObject
import com.weltatix.jike.data.server.meta.chat.message.TextChatMessage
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import androidx.appcompat.view.menu.ActionMenuItemView
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import com.weltatix.jike.business.search.ui.SearchSingleModeActivity
import com.weltatix.jike.core.ServiceHub
import org.robolectric.annotation.Config

/**
 * The qualifiers fix a 360×640 dp screen, so rows, bars and dialogs lay out the same in every run
 * and taps land on views that are actually shown.
 */
@Config(qualifiers = "w360dp-h640dp")
class GroupChatJobsTest : ChatPartTest() {

    /**
     * Builds the conversation inside the lock so that no route sees it half-filled. The owner gets
     * the OWNER role and every other user gets the `Member` constructor's default role. Storing it
     * under its id in `chatState` is what lets the chat routes find it. `also` returns the
     * server-side object itself, so tests can assert on its fields as the routes change it.
     */
    private fun group(owner: ServerState.User, vararg members: ServerState.User) = state.locked {
        ChatRoutes.Conversation(newId(), "GROUP_CHAT", "Fans club", "we like posts", "http://127.0.0.1/avatar.jpg").also { c ->
            c.members[owner.username] = ChatRoutes.Member(owner.username, "OWNER")
            members.forEach { c.members[it.username] = ChatRoutes.Member(it.username) }
            ChatRoutes.chatState(this).conversations[c.id] = c
        }
    }

    /** The conversation as the app reads it from the server. */
    private fun fetch(c: ChatRoutes.Conversation): Conversation {
        // The result comes back through the subscription callback, so it is held in a local
        // variable and polled until it is set.
        var found: Conversation? = null
        // Errors are ignored here, so a failed fetch shows up only as the wait below never
        // succeeding.
        ConversationApi.getConversation(c.id).subscribe({ found = it }, {})
        waitFor { found != null }
        return found!!
    }

    /** Answers the picture picker that [screen] opened with a new picture file. */
    private fun answerPick(screen: Activity) {
        // `peek` leaves the recorded start in place; the next line then takes it, so the result is
        // delivered against the very intent the screen started.
        waitFor { shadowOf(screen).peekNextStartedActivityForResult() != null }
        val pick = shadowOf(screen).nextStartedActivityForResult.intent
        val file = File(screen.cacheDir, "avatar.png")
        // A 64×64 ARGB bitmap compressed as a PNG at quality 100 gives the screen a real,
        // decodable image rather than an empty file.
        file.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The picked path is returned as a one-item string list under "mediaPickList", which is
        // where the picking screen reads its answer.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, Intent().putStringArrayListExtra("mediaPickList", arrayListOf(file.path)))
    }

    @Test
    fun groupDetailOpensAvatarIntroductionAndManagesMembers() {
        val me = loginAs()
        val friend = state.addUser("friend")
        val c = group(me, friend)
        val detail = launch<Activity> { Navigator.openGroupChatDetail(it, fetch(c)) }
        waitFor { detail.shows("Fans club") && detail.shows("friend") }

        touch(detail.findViewById(R.id.itemGroupAvatar))
        detail.started<GroupChatAvatarActivity>()
        touch(detail.findViewById(R.id.itemGroupIntroduce))
        val intro = detail.started<GroupChatIntroduceDetailActivity>()
        waitFor { intro.views<EditText>().any { it.text.toString() == "we like posts" } }

        // The row is found by the app's own string resource, so the test follows the label
        // whatever text it holds.
        touch(detail.row(detail.getString(R.string.remove_member)))
        val manage = detail.started<GroupChatMemberManageActivity>()
        waitFor { manage.shows("friend") }
        touch(manage.row("friend").findViewById(R.id.tvKickOut))
        pickInDialog()
        // Both conditions are needed: the server record must change, and the managing screen must
        // also drop the row without being reopened.
        waitFor { c.members[friend.username]?.membership == "KICKED" && !manage.shows("friend") }
    }

    @Test
    fun aMemberSeesTheGroupAvatarAndNameReadOnly() {
        val me = loginAs()
        val c = group(state.addUser("owner"), me)
        val detail = launch<Activity> { Navigator.openGroupChatDetail(it, fetch(c)) }
        waitFor { detail.shows("owner") }
        // the rows show their value (the name as text, the avatar as a picture), not a switch
        assertTrue("name not shown", detail.views<TextView>().any { it.text.toString() == "Fans club" && it.isShown })
        val avatar = detail.findViewById<View>(R.id.itemGroupAvatar)
        assertTrue("avatar row shows no picture", avatar.findViewById<View>(R.id.ivValue).isShown)
        // `swValue` is the switch inside a setting row; neither the name row nor the avatar row
        // may show it to a member.
        assertFalse(listOf(avatar, detail.findViewById(R.id.itemGroupName)).any { it.findViewById<View>(R.id.swValue).isShown })
    }

    @Test
    fun joinsAGroupFromItsCoverAndOpensTheChat() {
        loginAs()
        val c = group(state.addUser("owner"))
        val cover = launch<Activity> { ChatNavigator.openChat(it, fetch(c)) }
        waitFor { cover.shows("Fans club") }
        touch(cover.findViewById(R.id.btnJoin))
        // Two members means the owner plus me, added on the server by the join.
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
        // Until the rules dialog is confirmed, the message is held back and no row exists yet.
        assertTrue(chat.chatMessages().isEmpty())
        touch(ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm))
        // my messages show on the row's right side, with the retry mark of a failed send
        waitFor { chat.chatMessages().isNotEmpty() && chat.row("anyone here?").tree().any { it.id == R.id.ivStatus && it.isShown } }
        // A status of -1 is how the app's message marks a failed send, as this assertion requires.
        assertEquals(-1, chat.chatMessages().first().status)
        // The server's stored messages must have nothing with this text in this conversation, so
        // the failure came from the refusal and not from a lost reply.
        assertTrue(state.chatMessages.none { it.conversationId == c.id && "anyone here?" in it.content })
    }

    @Test
    fun theOwnerEditsTheIntroduction() {
        val me = loginAs()
        val c = group(me)
        val detail = launch<Activity> { Navigator.openGroupChatDetail(it, fetch(c)) }
        waitFor { detail.shows("Fans club") }
        touch(detail.findViewById(R.id.itemGroupIntroduce))
        val intro = detail.started<GroupChatIntroduceDetailActivity>()
        val input = intro.findViewById<EditText>(R.id.etContent)
        // fewer than 10 characters are refused
        input.setText("too short")
        touch(intro.findViewById(R.id.tvToolbarAction))
        waitFor { toast() == "群简介最少输入10个字符" }
        input.setText("we like posts and pictures")
        // a second tap within 400 ms counts as a double tap and is dropped
        settle(500)
        touch(intro.findViewById(R.id.tvToolbarAction))
        waitFor { intro.isFinishing }
        assertEquals("we like posts and pictures", c.intro)
    }

    @Test
    fun theOwnerRenamesTheGroup() {
        val me = loginAs()
        val c = group(me)
        val detail = launch<Activity> { Navigator.openGroupChatDetail(it, fetch(c)) }
        waitFor { detail.shows("Fans club") }
        touch(detail.findViewById(R.id.itemGroupName))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etInput).setText("Cat club")
        touch(dialog.findViewById(R.id.btnDone))
        waitFor { c.name == "Cat club" && detail.shows("Cat club") }
    }

    // the chat's bar leads to the group's detail, whose button leaves the group
    @Test
    fun aMemberLeavesTheGroupFromItsChat() {
        val me = loginAs()
        val c = group(state.addUser("owner"), me)
        val chat = launch<ChatContainerActivity> { ChatNavigator.openChat(it, fetch(c)) }
        // The bar's action item appears only after the chat has loaded; `single` also requires
        // that it is the only one.
        waitFor { chat.views<ActionMenuItemView>().isNotEmpty() }
        touch(chat.views<ActionMenuItemView>().single())
        val detail = chat.started<Activity>()
        waitFor { detail.shows("Fans club") && detail.findViewById<View>(R.id.tvLeave).isShown }
        touch(detail.findViewById(R.id.tvLeave))
        pickInDialog()
        // Leaving both removes my entry from the server's member map and closes the detail screen.
        waitFor { me.username !in c.members && detail.isFinishing }
    }

    @Test
    fun anAtInTheGroupChatSuggestsItsMembers() {
        val me = loginAs()
        val c = group(state.addUser("owner"), me, state.addUser("pal"))
        val chat = launch<ChatContainerActivity> { ChatNavigator.openChat(it, fetch(c)) }
        waitFor { chat.findViewById<EditText>(R.id.etInput) != null }
        chat.findViewById<EditText>(R.id.etInput).text.insert(0, "@")
        val picker = chat.started<SearchSingleModeActivity>()
        waitFor { picker.shows("pal") && picker.shows("owner") }
        touch(picker.row("pal"))
        // Robolectric does not carry a result from one activity back to another by itself, so the
        // picker's recorded result code and data are handed to the chat here.
        shadowOf(chat).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        waitFor { chat.findViewById<EditText>(R.id.etInput).text.toString().startsWith("@pal") }
    }

    @Test
    fun changesTheGroupAvatarToAnUploadedPicture() {
        val me = loginAs()
        val c = group(me)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PermissionUtil.cameraStoragePermissions)
        val detail = launch<Activity> { Navigator.openGroupChatDetail(it, fetch(c)) }
        waitFor { detail.shows("Fans club") }
        touch(detail.findViewById(R.id.itemGroupAvatar))
        val avatar = detail.started<GroupChatAvatarActivity>()
        touch(avatar.findViewById(R.id.tv_change_avatar))
        answerPick(avatar)
        waitFor { c.avatarUrl != "http://127.0.0.1/avatar.jpg" }
        assertTrue(state.locked { FeedPostRoutes.feedState(this).uploads.containsKey(c.avatarUrl) })
    }

    // nothing in the code opens this screen (no Navigator method, route or menu): it is started as
    // an outside link would start it, with the invitation's id
    @Test
    fun createsAGroupChatWithAnUploadedAvatar() {
        // The invitation gives the creation screen its title. Done is refused until an avatar has
        // been uploaded, and then again while the introduction is too short: "short" has 5
        // characters. The fourth tap must come more than 400 ms after the third.
        val me = loginAs()
        val invitation = ChatRoutes.addInvitation(state, "Start a group", "for cat people")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(*PermissionUtil.cameraStoragePermissions)
        val screen = Robolectric.buildActivity(CreateGroupChatActivity::class.java,
                Intent(app, CreateGroupChatActivity::class.java).putExtra("invitationId", invitation.id)).setup().get()
        waitFor { screen.shows("Start a group") }
        val done = screen.findViewById<View>(R.id.btnDone)
        // no avatar yet: refused
        touch(done)
        waitFor { toast() == "还没有上传群头像哦" }

        // the avatar: picked, then uploaded
        val uploads = { state.locked { FeedPostRoutes.feedState(this).uploads.keys.toSet() } }
        val before = uploads()
        touch(screen.findViewById(R.id.layAvatar))
        answerPick(screen)
        // At least one new key means the picked file was uploaded; later, the created group's
        // avatar must be one of the keys added since `before`.
        waitFor { uploads().size > before.size }
        // Settling lets the screen handle the upload's answer before the fields are filled in.
        settle()
        screen.findViewById<EditText>(R.id.etGroupName).setText("Cats")
        // an introduction of fewer than 10 characters is refused
        screen.findViewById<EditText>(R.id.etIntroduce).setText("short")
        touch(done)
        waitFor { toast() == "群简介最少输入10个字符" }
        screen.findViewById<EditText>(R.id.etIntroduce).setText("we share cat pictures")
        // a second tap within 400 ms counts as a double tap and is dropped
        settle(500)
        touch(done)
        waitFor { screen.isFinishing }
        // `single` fails if no conversation, or more than one, carries the name "Cats".
        val created = ChatRoutes.chatState(state).conversations.values.single { it.name == "Cats" }
        assertEquals("we share cat pictures", created.intro)
        assertEquals("OWNER", created.members.getValue(me.username).membership)
        assertTrue(created.avatarUrl in uploads() - before)
    }

    // the chat opened from the group's cover listens on the socket itself: no conversation list
    @Test
    fun ownMessagesShowOnceAndOthersArriveInTheOpenChat() {
        // Joining from the cover opens a chat that listens on its own socket. When the server
        // pushes my message and also replies to the send, the chat must show one row, not two. A
        // later duplicate push carrying the same distinctId must not add a row either. A message
        // from someone else must appear live.
        val me = loginAs()
        val owner = state.addUser("owner")
        val c = group(owner)
        // The rules dialog is marked as already shown, so the first send goes out at once.
        ServiceHub.storeService.put("group_chat_pact_dialog_shown", true)
        // Sessions that existed before the chat opens are remembered, so the wait below only
        // accepts a new, open session.
        val oldSockets = SocketRoutes.of(state).sessions.keys.toSet()
        val cover = launch<Activity> { ChatNavigator.openChat(it, fetch(c)) }
        waitFor { cover.shows("Fans club") }
        touch(cover.findViewById(R.id.btnJoin))
        val chat = cover.started<ChatContainerActivity>()
        waitFor { SocketRoutes.of(state).sessions.any { (sid, s) -> sid !in oldSockets && !s.closed } }
        // Re-reads the chat's text messages on every call, so each assertion sees the current
        // list.
        val mine = { chat.chatMessages().filterIsInstance<TextChatMessage>() }
        chat.send("mine")
        // the server pushes before it replies: let both reach the main thread before it runs again
        val end = System.currentTimeMillis() + 10_000
        // Polls for up to 10 seconds, every 10 ms, until the server has stored the message. The
        // extra 500 ms gives both the push and the reply time to arrive.
        while (state.locked { chatMessages.none { "mine" in it.content } } && System.currentTimeMillis() < end) Thread.sleep(10)
        Thread.sleep(500)
        waitFor { mine().any { it.status == 0 } }
        settle()
        // Exactly one row, sent with status 0: the push and the reply were merged into it.
        assertEquals(listOf("mine" to 0), mine().map { it.text to it.status })
        // the same push once more, after the reply, then one from the owner
        val sent = state.locked { chatMessages.single { "mine" in it.content } }
        // The echo carries the distinctId of the client's own message, so the repeated push
        // matches the existing row.
        val echo = JsonObject().apply { addProperty("distinctId", mine().single().echo.distinctId) }
        SocketRoutes.emit(state, "chatMessage", RouteTable.gson.toJson(ChatRoutes.renderMessage(state, sent, me.username, echo)))
        ChatRoutes.postMessage(state, c, owner.username, "text", JsonObject().apply { addProperty("text", "welcome") })
        waitFor { chat.shows("welcome") }
        // The owner's message is listed before mine, and "mine" still occurs once after the
        // repeated push.
        assertEquals(listOf("welcome" to 0, "mine" to 0), mine().map { it.text to it.status })
    }
}
