package com.weltatix.jike.business.chat

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.TransitionDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonObject
import com.weltatix.jike.apiserver.ServerState
import com.weltatix.jike.apiserver.routes.PeopleRoutes
import com.weltatix.jike.apiserver.routes.ChatRoutes
import com.weltatix.jike.apiserver.routes.ConfigRoutes
import com.weltatix.jike.apiserver.routes.FeedPostRoutes
import com.weltatix.jike.apiserver.routes.SocketRoutes
import com.weltatix.jike.business.chat.message.ChatNavigator
import com.weltatix.jike.business.chat.ui.ChatContainerActivity
import com.weltatix.jike.business.chat.ui.ChatConversationListFragment
import com.weltatix.jike.business.chat.ui.messagelist.DividerMessage
import com.weltatix.jike.data.server.meta.chat.message.TextChatMessage
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.global.DcConfigManager
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.ui.activity.RgFragHubActivity
import com.weltatix.jike.widget.view.badge.BadgeDrawer
import com.weltatix.jike.widget.view.badge.BadgeImageView
import com.weltatix.jike.widget.view.badge.BadgeInfo
import io.belvinor.jellow.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

@Config(qualifiers = "w360dp-h640dp")
class ChatJobsTest : ChatPartTest() {

    private fun say(c: ChatRoutes.Conversation, from: ServerState.User, text: String) =
            ChatRoutes.postMessage(state, c, from.username, "text", JsonObject().apply { addProperty("text", text) })

    /** A message from before the app ran: stored as sent, not pushed over the socket. */
    private fun history(c: ChatRoutes.Conversation, from: ServerState.User, text: String) = state.locked {
        chatMessages += ServerState.ChatMessage(newId(), c.id, from.username, "text", JsonObject().apply { addProperty("text", text) }.toString())
        c.members.getValue(from.username).lastReadId = chatMessages.last().id
    }

    @Test
    fun sendsATextMessageToAUser() {
        val me = loginAs()
        val friend = state.addUser("friend")
        val screen = launch<ChatContainerActivity> { ChatNavigator.openUserChat(it, User().apply { username = friend.username }) }
        screen.send("hello friend")
        // sent, not only shown: no reply is left to arrive in the next test
        waitFor { screen.shows("hello friend") && screen.chatMessages().singleOrNull()?.status == 0 }
        assertEquals(me.username, state.chatMessages.single { "hello friend" in it.content }.sender)
    }

    @Test
    fun opensAChatFromTheListAndReceivesOverTheSocket() {
        val me = loginAs()
        val friend = state.addUser("friend")
        val c = ChatRoutes.privateConversation(state, me.username, friend.username)
        history(c, me, "hi")
        history(c, friend, "hey there")
        val list = launch<android.app.Activity> { Navigator.openFragment(it, ChatConversationListFragment::class.java) }
        waitFor { list.shows("hey there") }
        // one unread message from the friend, read once the chat is open
        assertTrue(list.row("hey there").tree().any { it is TextView && it.text.toString() == "1" })
        touch(list.row("hey there"))
        val chat = list.started<ChatContainerActivity>()
        waitFor { chat.shows("hey there") && c.members[me.username]?.lastReadId == state.chatMessages.last().id }
        waitFor { SocketRoutes.connectedCount(state) > 0 }
        say(c, friend, "pushed")
        waitFor { chat.shows("pushed") }
    }

    @Test
    fun aVerifiedFriendsAvatarInTheListCarriesTheVerifiedMark() {
        val me = loginAs()
        val friend = state.addUser("friend").apply { profile["isVerified"] = true }
        val c = ChatRoutes.privateConversation(state, me.username, friend.username)
        history(c, me, "hi")
        history(c, friend, "verified hello")
        val list = launch<android.app.Activity> { Navigator.openFragment(it, ChatConversationListFragment::class.java) }
        waitFor { list.shows("verified hello") }
        val avatar = list.row("verified hello").findViewById<BadgeImageView>(R.id.iv_avatar)
        val drawer = BadgeImageView::class.java.getDeclaredField("badgeDrawer").apply { isAccessible = true }.get(avatar)
        val badges = BadgeDrawer::class.java.getDeclaredField("badges").apply { isAccessible = true }.get(drawer) as List<*>
        assertTrue(badges.any { (it as BadgeInfo).url == R.drawable.ic_common_verified })
    }

    // a short screen: the older page loads only once the list is scrolled up to it
    @Test
    @Config(qualifiers = "h480dp")
    fun olderMessagesLoadPageByPageNewestFirst() {
        val me = loginAs()
        val friend = state.addUser("friend")
        val c = ChatRoutes.privateConversation(state, me.username, friend.username)
        repeat(25) { history(c, if (it % 2 == 0) friend else me, "m$it") }
        val chat = launch<ChatContainerActivity> { ChatNavigator.openUserChat(it, User().apply { username = friend.username }) }
        val texts = { chat.chatMessages().filterIsInstance<TextChatMessage>().map { it.text } }
        waitFor { texts().isNotEmpty() }
        assertEquals((24 downTo 5).map { "m$it" }, texts())
        // the unread one from the friend sits below the new-message divider
        assertEquals(1, chat.chatMessages().indexOf(DividerMessage))
        val list = chat.findViewById<RecyclerView>(R.id.rvMessages)
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        waitFor { texts().size == 25 }
        assertEquals((24 downTo 0).map { "m$it" }, texts())
    }

    @Test
    fun aPushedMessageOfAnUnlistedChatCountsOnce() {
        val me = loginAs()
        val friend = state.addUser("friend")
        val c = ChatRoutes.privateConversation(state, me.username, friend.username)
        history(c, friend, "hey")
        history(c, me, "hi")
        // deleted from my list: the next message brings it back
        state.locked { c.members.getValue(me.username).deleted = true }
        // a socket of an earlier test may still be open: wait for this one's
        val oldSockets = SocketRoutes.of(state).sessions.keys.toSet()
        val list = launch<android.app.Activity> { Navigator.openFragment(it, ChatConversationListFragment::class.java) }
        waitFor { SocketRoutes.of(state).sessions.any { (sid, s) -> sid !in oldSockets && !s.closed } }
        settle()
        assertFalse(list.shows("hi"))
        say(c, friend, "back again")
        waitFor { list.shows("back again") }
        assertTrue(list.row("back again").tree().any { it is TextView && it.text.toString() == "1" })
    }

    // me tab → settings → 弹一弹: the chat with one who greeted me takes typed text, not only pokes
    @Test
    fun aChatOpenedFromTheGreetListSendsTypedText() {
        val me = loginAs()
        val kit = state.addUser("Kit")
        state.locked { PeopleRoutes.peopleState(this).greets += PeopleRoutes.Greet(kit.username, me.username, 2, System.currentTimeMillis() / 86_400_000L) }
        val settings = launch<RgFragHubActivity> { Navigator.openNewSetting(it) }
        touch(settings.findViewById(R.id.lay_avatar_greet))
        val greets = settings.started<RgFragHubActivity>()
        waitFor { greets.views<TextView>().any { "今天弹了你" in it.text } }
        touch(greets.views<RecyclerView>().first { it.childCount > 0 }.getChildAt(0))
        val chat = greets.started<ChatContainerActivity>()
        waitFor { chat.findViewById<View>(R.id.etInput)?.isShown == true }
        // blank text is not sent
        chat.send("   ")
        assertFalse(chat.findViewById<View>(R.id.tvSend).isEnabled)
        // a second tap within 400 ms counts as a double tap and is dropped
        settle(500)
        assertTrue(chat.chatMessages().isEmpty())
        chat.send("hi Kit")
        waitFor { chat.chatMessages().any { it.status == 0 } }
        settle()
        assertEquals(listOf("hi Kit" to 0), chat.chatMessages().map { (it as TextChatMessage).text to it.status })
        assertEquals(me.username, state.chatMessages.single { "hi Kit" in it.content }.sender)
    }

    // a sticker message names a sticker of the config's list: its picture shows, not the gray placeholder
    @Test
    fun aStickerMessageShowsTheStickerOfTheConfig() {
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val config = ConfigRoutes.of(state)
        state.locked {
            FeedPostRoutes.feedState(this).uploads["wave"] = png
            config.manifestVersion = "stickers"
            config.manifestPatch = mapOf("im" to mapOf("stickers" to listOf(mapOf("key" to "wave", "dynamic" to "${server.url}/files/wave"))))
        }
        try {
            // the login fetches the config's patch
            val me = loginAs()
            waitFor { DcConfigManager.getManifest().base.im.stickers.isNotEmpty() }
            val friend = state.addUser("friend")
            val c = ChatRoutes.privateConversation(state, me.username, friend.username)
            state.locked { chatMessages += ServerState.ChatMessage(newId(), c.id, friend.username, "sticker", """{"sticker":"wave"}""") }
            val chat = launch<ChatContainerActivity> { ChatNavigator.openUserChat(it, User().apply { username = friend.username }) }
            waitFor { chat.views<ImageView>().any { it.id == R.id.ivImage && it.drawable.let { d -> (d as? TransitionDrawable)?.getDrawable(1) ?: d } is BitmapDrawable } }
        } finally {
            state.locked { config.manifestVersion = "2"; config.manifestPatch = emptyMap() }
        }
    }
}
