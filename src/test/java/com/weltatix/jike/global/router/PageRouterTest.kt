package com.weltatix.jike.global.router

import android.app.Activity
import android.content.Intent
import com.weltatix.jike.apiserver.routes.ChatRoutes
import com.weltatix.jike.apiserver.routes.ConfigRoutes
import com.weltatix.jike.business.chat.ui.GroupChatCoverActivity
import com.weltatix.jike.business.comment.ui.MessageActivity
import com.weltatix.jike.business.debug.ui.DebugActivity
import com.weltatix.jike.business.main.ui.topicdetail.TopicActivity
import com.weltatix.jike.business.search.ui.SearchActivity
import com.weltatix.jike.business.setting.ui.NewSettingFragment
import com.weltatix.jike.business.launch.ui.SplashActivity
import com.weltatix.jike.core.route.RouteActivity
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.testing.AppTest
import com.weltatix.jike.ui.activity.RgFragHubActivity
import io.belvinor.jellow.R
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * jike://page.jk links, opened by Navigator.openUrl, go through RouteActivity to the screens of the
 * PageRouter that AppInitializer registers.
 */
class PageRouterTest : AppTest() {

    /** What the link opens: the screen RouteActivity starts, or the splash it falls back to. */
    private fun route(link: String): Intent? {
        // A bare activity is enough as the starting context, since the only thing read from it is
        // the intent that openUrl started.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Navigator.openUrl(host, link)
        // The intent openUrl started is handed to RouteActivity unchanged, so the router receives
        // the link as the system would deliver it.
        val router = Robolectric.buildActivity(RouteActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The router may start its target from itself or through the application context, so both
        // shadows are asked. Null from both means the link opened no screen.
        return shadowOf(router).nextStartedActivity ?: shadowOf(router.application).nextStartedActivity
    }

    @Test
    fun postLinkOpensTheMessageScreenWithTypeAndId() {
        loginAs()
        val intent = route("jike://page.jk/originalPost/5f1a")!!
        assertEquals(MessageActivity::class.java.name, intent.component?.className)
        assertEquals("ORIGINAL_POST", intent.getStringExtra("type"))
        assertEquals("5f1a", intent.getStringExtra("id"))
    }

    @Test
    fun fragmentPagesOpenInTheHubAndUnknownPathsOpenNothing() {
        loginAs()
        val intent = route("jike://page.jk/settings")!!
        assertEquals(RgFragHubActivity::class.java.name, intent.component?.className)
        // The hub screen receives the fragment class itself as a serializable extra, not its name.
        assertEquals(NewSettingFragment::class.java, intent.getSerializableExtra("fragment_hub"))
        // An unknown path under page.jk makes route return null: it neither starts a screen nor
        // falls back to the splash.
        assertNull(route("jike://page.jk/noSuchPage"))
    }

    @Test
    fun linkOfALoggedOutUserLeadsBackToTheSplash() {
        // There is no loginAs here, and AppTest's logOut clears UserManager after each test. So
        // the same post link that opens MessageActivity when logged in leads to SplashActivity.
        assertEquals(SplashActivity::class.java.name, route("jike://page.jk/originalPost/5f1a")?.component?.className)
    }

    /** The screen [link] opens, set up as the system would (closed again by the test). */
    private fun <T : Activity> open(link: String, screen: Class<T>): ActivityController<T> {
        val intent = route(link)!!
        assertEquals(screen.name, intent.component?.className)
        // setup() runs create, start and resume, so the screen is in the foreground and starts
        // loading. The caller must pause, stop and destroy the returned controller.
        return Robolectric.buildActivity(screen, intent).setup()
    }

    @Test
    fun officialMessageLinkOpensTheMessage() {
        loginAs()
        val message = server.state.addOfficialMessage(server.state.addTopic("Tea").id, "Harvest news")
        val screen = open("jike://page.jk/officialMessage/${message.id}", MessageActivity::class.java)
        waitFor { "Harvest news" in shownTexts(screen.get().window.decorView) }
        screen.pause().stop().destroy()
    }

    @Test
    fun linksTheAppBuildsOpenTopicSearchChatDebugAndTheUpgradeCheck() {
        val me = loginAs("Ann")
        val topic = server.state.addTopic("Crochet")
        server.state.addPost(me.username, "a granny square", topic.id)
        server.state.addUser("Zebrafinch")
        // The group is written straight into the server's chat state under its lock, with the
        // logged-in user as owner, so the app holds no copy of it.
        val chat = server.state.locked {
            ChatRoutes.Conversation(newId(), "GROUP_CHAT", "Crochet circle").also {
                it.members[me.username] = ChatRoutes.Member(me.username, "OWNER")
                ChatRoutes.chatState(this).conversations[it.id] = it
            }
        }
        val topicPage = open("jike://page.jk/topic/${topic.id}", TopicActivity::class.java)
        waitFor { shownTexts(topicPage.get().window.decorView).containsAll(listOf("Crochet", "a granny square")) }
        val search = open("jike://page.jk/search?type=integrated&keywords=Zebrafinch", SearchActivity::class.java)
        waitFor { "Zebrafinch" in shownTexts(search.get().findViewById(R.id.view_pager)) }
        // a group not cached on the device opens its cover page
        val cover = open("jike://page.jk/conversation?id=${chat.id}", GroupChatCoverActivity::class.java)
        waitFor { "Crochet circle" in shownTexts(cover.get().window.decorView) }
        assertEquals(DebugActivity::class.java.name, route("jike://page.jk/debug")?.component?.className)
        // the about link checks for an upgrade and offers the newer release
        ConfigRoutes.of(server.state).release = mapOf("availableVersion" to "999.0.2", "downloadUrl" to "${server.url}/upgrade/apk", "releaseNotes" to "fixes")
        // The autocheck path starts no screen, so route returns null. Its visible result is the
        // upgrade dialog instead.
        assertNull(route("jike://page.jk/about/autocheck"))
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<android.widget.TextView>(android.R.id.message)?.text == "fixes" }
        ConfigRoutes.of(server.state).release = null
        listOf(topicPage, search, cover).forEach { it.pause().stop().destroy() }
    }
}
