/*
 * Covers the topic page and the topic lists around it. On the page it checks the header, posts,
 * members arrow, back button, hashtags and the share panel's push switch; around it, the
 * joined-topics list, an interest-topics list and the discover categories. Data is put in
 * server.state first (topics, posts, subscribers, categories, hashtags), and then a screen is
 * opened by calling Navigator and replaying the intent it started. This replay uses
 * Robolectric.buildActivity, or the AppTest helpers open and openStarted for tests on a
 * phone-sized screen. Every check of content that comes from the server waits, because it loads
 * after the activity is set up.
 */
package com.weltatix.jike.business.main.ui.topicdetail

import android.app.Activity
import android.app.NotificationManager
import android.content.DialogInterface
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.weltatix.jike.apiserver.routes.FeedPostRoutes
import com.weltatix.jike.apiserver.routes.TopicRoutes
import com.weltatix.jike.business.hashtag.HashTagActivity
import com.weltatix.jike.business.main.ui.mytopics.MyTopicsActivity
import com.weltatix.jike.business.main.ui.topicdetail.involved.TopicInvolvedActivity
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.ui.activity.RgFragHubActivity
import io.belvinor.jellow.R
import com.weltatix.jike.testing.AppTest
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

class TopicPageTest : AppTest() {

    @Test
    fun topicPageShowsTheTopicAndItsPosts() {
        val me = loginAs("Jo")
        val topic = server.state.addTopic("Knitting", "wool and needles")
        // The post is tied to the topic by its id, so it appears among the topic's posts.
        server.state.addPost(me.username, "my first scarf", topic.id)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Navigator.openTopicById(host, topic.id, "test")
        // TopicActivity is built from the intent Navigator started, so it gets the extras the app
        // itself passes.
        val page = Robolectric.buildActivity(TopicActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        waitFor { shownTexts(page.window.decorView).containsAll(listOf("Knitting", "my first scarf")) }
    }

    /** A topic's page as the app opens it, on a phone's screen. */
    private fun topicPage(topicId: String): Activity {
        // Here the application context starts the page, with no host activity, so the intent is
        // read from the application's shadow.
        Navigator.openTopicById(RuntimeEnvironment.getApplication(), topicId, "test")
        return open(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun topicUsersArrowOpensTheMembers() {
        loginAs("Kai")
        val topic = server.state.addTopic("Pottery")
        val lin = server.state.addUser("Lin Potter")
        server.state.locked { topic.subscribers += lin.username }
        val page = topicPage(topic.id)
        // the row shows once the topic's detail came
        waitFor { page.findViewById<View>(R.id.layTopicUsers).isShown }
        // the page's first-open tip holds touches for a moment
        waitFor { touch(page.findViewById(R.id.ivArrowMore)); shadowOf(page).peekNextStartedActivity() != null }
        // The retried tap above only peeked at the started intent and left it queued, so
        // openStarted here takes the members page it started.
        val involved = openStarted()
        waitFor { "Lin Potter" in shownTexts(involved.window.decorView) }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun topicPageBackIconClosesIt() {
        loginAs("Lea")
        val page = topicPage(server.state.addTopic("Sailing").id)
        // Waits for the title so the page has loaded before its back button is tried.
        waitFor { "Sailing" in shownTexts(page.window.decorView) }
        // the page's first-open tip holds touches for a moment
        waitFor { touch(page.findViewById(R.id.btn_back)); page.isFinishing }
    }

    @Test
    fun myTopicsListsTheSubscribedTopics() {
        val me = loginAs("Mo")
        val topic = server.state.addTopic("Birdwatching")
        // Subscribing Mo is what puts the topic in Mo's list.
        server.state.locked { topic.subscribers += me.username }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Navigator.openMyTopics(host)
        val page = Robolectric.buildActivity(MyTopicsActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        waitFor { "Birdwatching" in shownTexts(page.window.decorView) }
    }

    @Test
    fun interestTopicsListsTheGivenTopics() {
        loginAs("Nia")
        val chess = server.state.addTopic("Chess club")
        val go = server.state.addTopic("Go players")
        // A third topic is left out of the id list, so the list can be checked to show only the
        // given ids rather than every topic.
        server.state.addTopic("Not listed")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // as a feed card of topics someone joined opens it
        Navigator.openInterestTopics(host, "全部圈子", listOf(chess.id, go.id))
        // The started intent targets RgFragHubActivity, so that is the class built from it.
        val page = Robolectric.buildActivity(RgFragHubActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        waitFor { shownTexts(page.window.decorView).containsAll(listOf("Chess club", "Go players")) }
        // This runs after the wait, so the list has loaded by the time the absent topic is ruled
        // out.
        org.junit.Assert.assertFalse("Not listed" in shownTexts(page.window.decorView))
    }

    /** Taps the list row that shows [text] on [page] (waits for it). */
    private fun tapRow(page: Activity, text: String) {
        var label: View? = null
        waitFor { label = page.window.decorView.tree().firstOrNull { it is TextView && it.text.toString() == text && it.isShown }; label != null }
        // Clicks the list item's root view rather than the label. first throws if the label lies
        // outside any RecyclerView.
        generateSequence(label) { it.parent as? View }.first { it.parent is androidx.recyclerview.widget.RecyclerView }.performClick()
    }

    @Test
    fun topicDiscoverListsTheTopicsOfEachCategory() {
        loginAs("Pia")
        val balloons = server.state.addTopic("Hot air balloons")
        server.state.locked { balloons.subscribers += listOf("a", "b", "c", "d") }  // the most joined: first of "推荐"
        val yarn = server.state.addTopic("Yarn")
        // Runs with this as the locked state and registers a category keyed "crafts", titled
        // "Crafts", whose only topic is Yarn.
        server.state.locked { TopicRoutes.categories(this)["crafts"] = TopicRoutes.Category("crafts", "Crafts", mutableListOf(yarn.id)) }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Navigator.openMyTopics(host)
        val page = Robolectric.buildActivity(MyTopicsActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        page.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager).currentItem = 1  // the "热门圈子" tab
        // The tab shows the category names with the first category's topics; Yarn is not among
        // them until Crafts is tapped.
        waitFor { shownTexts(page.window.decorView).containsAll(listOf("推荐", "Crafts", "Hot air balloons")) }
        tapRow(page, "Crafts")
        // Yarn appearing after the tap proves the list switched to that category's topics.
        waitFor { "Yarn" in shownTexts(page.window.decorView) }
    }

    @Test
    fun topicPageShowsItsHashtagsAndATapOpensOne() {
        loginAs("Quy")
        val topic = server.state.addTopic("Cats")
        // The hashtag is tied to the topic, so the topic page lists it among its rows.
        val tag = FeedPostRoutes.addHashTag(server.state, "catnap", topic.id)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Navigator.openTopicById(host, topic.id, "test")
        val page = Robolectric.buildActivity(TopicActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        tapRow(page, "catnap")
        val intent = shadowOf(page).nextStartedActivity
        // The intent must target HashTagActivity and carry the tag's id in the "id" extra.
        // Comparing both as one list reports them together on failure.
        org.junit.Assert.assertEquals(listOf(HashTagActivity::class.java.name, tag.id), listOf(intent.component?.className, intent.getStringExtra("id")))
        val tagPage = Robolectric.buildActivity(HashTagActivity::class.java, intent).setup().get()
        // A text containing the tag is enough, since the tag page may show the name inside longer
        // text.
        waitFor { shownTexts(tagPage.window.decorView).any { "catnap" in it } }
    }

    @Test
    fun sharePanelTurnsTopicPushOnAndOffersTheDeviceNotificationSettings() {
        val me = loginAs("Ora")
        val topic = server.state.addTopic("Astronomy")
        server.state.locked { topic.subscribers += me.username }
        val app = RuntimeEnvironment.getApplication()
        // the device's notifications are off for the app, and its settings app has their page
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        // An exported activity answering ACTION_APP_NOTIFICATION_SETTINGS with CATEGORY_DEFAULT is
        // added to the shadow package manager, so an intent for that action resolves on the test
        // device.
        val settingsPage = android.content.ComponentName("com.android.settings", "com.android.settings.AppNotificationSettings")
        shadowOf(app.packageManager).addActivityIfNotPresent(settingsPage).exported = true
        shadowOf(app.packageManager).addIntentFilterForActivity(settingsPage,
                android.content.IntentFilter(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply { addCategory(android.content.Intent.CATEGORY_DEFAULT) })
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Navigator.openTopicById(host, topic.id, "test")
        val page = Robolectric.buildActivity(TopicActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val share = page.findViewById<View>(R.id.btn_share)
        // Waits until the share button is shown before clicking it.
        waitFor { share.isShown }
        share.performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val panel = ShadowDialog.getLatestDialog()
        // The "打开推送" label is found in the panel dialog's own window, not the activity's. It is
        // then climbed to the VerticalIconTextItemLayout that holds it, which is clicked.
        val label = panel.window!!.decorView.tree().first { it is TextView && it.text.toString() == "打开推送" }
        generateSequence(label) { it.parent as? View }.first { it is com.weltatix.jike.view.widget.VerticalIconTextItemLayout }.performClick()
        // The topic's entry in the server's TopicRoutes.Pushes state must come to contain the
        // user.
        waitFor { server.state.ext(com.weltatix.jike.apiserver.routes.TopicRoutes.Pushes::class.java) { error("no pushes") }[topic.id]?.contains(me.username) == true }
        // with the device's notifications off, a dialog offers their settings page
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true && ShadowDialog.getLatestDialog() !== panel }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The lambda keeps the last intent read, and waitFor retries until the button's click has
        // started one.
        var settings: android.content.Intent? = null
        waitFor { settings = shadowOf(page).nextStartedActivity; settings != null }
        org.junit.Assert.assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings!!.action)
        // The extra names the app's own package, so the settings page opens on this app's entry.
        org.junit.Assert.assertEquals(app.packageName, settings!!.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }
}
