/*
 * Opens each share card screen as the app's Navigator does, from a web screen host. It then checks
 * that the card shows its content and can save itself as an image. Models are built from the test
 * server's JSON views through model, so the cards read the same fields as in real responses.
 * cardOpenedBy grants storage permissions, runs the Navigator call and builds the card screen from
 * the intent it started. savesItsCard waits for the QR code, taps save and expects a new non-empty
 * file handed to the media scanner, whose scans complete through ShadowMediaScanner. One test also
 * checks how the message card crops its picture.
 */
package com.weltatix.jike.business.sso

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.weltatix.jike.apiserver.RouteTable
import com.weltatix.jike.apiserver.Views
import com.weltatix.jike.business.sso.ui.ShareCardActivity
import com.weltatix.jike.business.sso.ui.ShareCommentCardActivity
import com.weltatix.jike.business.sso.ui.ugc.ShareUgcMessageCardActivity
import com.weltatix.jike.data.server.meta.type.message.Comment
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import com.weltatix.jike.business.sso.ui.ShareProfileCardActivity
import com.weltatix.jike.business.sso.ui.ShareTopicCardActivity
import com.weltatix.jike.business.sso.ui.ShareCalendarCardActivity
import com.weltatix.jike.business.sso.ui.ShareGroupChatCardActivity
import com.weltatix.jike.business.sso.ui.ShareMessageCardActivity
import com.weltatix.jike.business.sso.ui.ugc.ShareQuestionAnswerCardActivity
import com.weltatix.jike.apiserver.ServerState
import com.weltatix.jike.apiserver.routes.ChatRoutes
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.explore.CalendarCard
import com.weltatix.jike.data.server.meta.type.message.Answer
import com.weltatix.jike.data.server.meta.type.message.OfficialMessage
import com.weltatix.jike.widget.view.CropImageView
import com.yalantis.ucrop.UCropActivity
import android.graphics.Bitmap
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config
import com.weltatix.jike.business.web.ui.FullWebActivity
import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.testing.AppTest
import io.belvinor.jellow.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaScannerConnection
import java.io.File

/** Each share card screen as the app opens it: it draws its card and saves it as an image. */
@Config(qualifiers = "w360dp-h640dp", shadows = [ShadowMediaScanner::class])
class ShareCardsTest : AppTest() {

    /**
     * Serializes the map with the server's Gson and parses it back into T with the app's JsonUtil.
     * The !! makes a failed parse throw here rather than later.
     */
    private inline fun <reified T> model(json: Map<String, Any?>): T = JsonUtil.fromJson(RouteTable.gson.toJson(json), T::class.java)!!

    /** Runs [open] from a screen and builds the card screen it starts. */
    private fun <T : ShareCardActivity> cardOpenedBy(cls: Class<T>, open: (Activity) -> Unit): T {
        // Both storage permissions are granted on the application before the host screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // any screen of the app (it asks for the storage permission first)
        val host = Robolectric.buildActivity(FullWebActivity::class.java, Intent().putExtra("url", "${server.url}/pages/share")).setup().get()
        open(host)
        var intent: Intent? = null
        // Polls until the host has started a screen; the assignment inside the condition keeps
        // that intent.
        waitFor { intent = shadowOf(host).nextStartedActivity; intent != null }
        assertEquals(cls.name, intent!!.component!!.className)
        // The card is built from exactly the intent the Navigator call produced, so its extras are
        // the app's own.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Waits for the card's QR code, then touches "save" (the last share icon): the card is drawn into
     * an image file that goes to the gallery (handed to the media scanner).
     */
    private fun savesItsCard(card: ShareCardActivity) {
        waitFor { card.ivQRCode.drawable != null }
        // Counted before the tap: only a path added after this point belongs to this save.
        val saved = ShadowMediaScannerConnection.getSavedPaths().size
        touch(card.layShareItem.getChildAt(card.layShareItem.childCount - 1))
        waitFor { ShadowMediaScannerConnection.getSavedPaths().size > saved }
        val image = File(ShadowMediaScannerConnection.getSavedPaths().last())
        // A non-empty file shows that the card was actually drawn and written.
        assertTrue(image.length() > 0)
    }

    @Test
    fun topicCard() {
        val me = loginAs("Kim")
        // The topic is rendered as the server would send it to this user, then parsed into the
        // app's Topic.
        val topic = model<Topic>(Views.topic(server.state, server.state.addTopic("Cats", "all about cats"), me.username))
        val card = cardOpenedBy(ShareTopicCardActivity::class.java) { Navigator.shareTopicCard(it, topic, Bundle()) }
        assertEquals("Cats", card.findViewById<TextView>(R.id.tv_topic_name).text.toString())
        savesItsCard(card)
    }

    @Test
    fun profileCard() {
        val me = loginAs("Lou")
        val card = cardOpenedBy(ShareProfileCardActivity::class.java) { Navigator.openShareProfileCard(it, me.username, Bundle()) }
        waitFor { card.findViewById<TextView>(R.id.tv_name)?.text?.toString() == "Lou" }
        savesItsCard(card)
    }

    @Test
    fun postCard() {
        val me = loginAs("Max")
        val post = model<OriginalPost>(Views.post(server.state, server.state.addPost(me.username, "sunny day"), me.username))
        val card = cardOpenedBy(ShareUgcMessageCardActivity::class.java) { Navigator.shareMessageCard(it, post, Bundle()) }
        waitFor { "sunny day" in shownTexts(card.laySnapshot) }
        savesItsCard(card)
    }

    @Test
    fun commentCard() {
        val me = loginAs("Ned")
        val post = server.state.addPost(me.username, "a post")
        val comment = model<Comment>(Views.comment(server.state, server.state.addComment(me.username, post.id, "ORIGINAL_POST", "nice one"), me.username))
        val card = cardOpenedBy(ShareCommentCardActivity::class.java) { Navigator.openCommentCardShare(it, comment) }
        waitFor { "nice one" in shownTexts(card.laySnapshot) }
        savesItsCard(card)
    }

    @Test
    fun officialMessageCard() {
        val me = loginAs("Oli")
        val topic = server.state.addTopic("Daily news")
        // Adding the type pair to the post's view replaces its type, turning the post into an
        // official message; the card also shows the topic's name.
        val message = model<OfficialMessage>(Views.post(server.state, server.state.addPost(me.username, "rain tomorrow", topic.id), me.username) + ("type" to "OFFICIAL_MESSAGE"))
        val card = cardOpenedBy(ShareMessageCardActivity::class.java) { Navigator.shareMessageCard(it, message, Bundle()) }
        waitFor { shownTexts(card.laySnapshot).containsAll(listOf("rain tomorrow", "Daily news")) }
        savesItsCard(card)
    }

    @Test
    fun cropsTheMessageCardsPicture() {
        // FileProvider keeps the roots it read once per process; each test here has other folders
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val me = loginAs("Pia")
        val picture = File(RuntimeEnvironment.getApplication().cacheDir, "sea.png").apply {
            outputStream().use { Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val topic = server.state.addTopic("Photos")
        // The post's picture is the local PNG, given by its file Uri with its 80 by 60 size.
        val post = server.state.addPost(me.username, "the sea", topic.id, listOf(ServerState.Picture(android.net.Uri.fromFile(picture).toString(), 80, 60)))
        val message = model<OfficialMessage>(Views.post(server.state, post, me.username) + ("type" to "OFFICIAL_MESSAGE"))
        val card = cardOpenedBy(ShareMessageCardActivity::class.java) { Navigator.shareMessageCard(it, message, Bundle()) }
        // the picture takes its own ratio (60 / 80) of the card's width
        val pic = card.findViewById<CropImageView>(R.id.iv_pic)
        waitFor { pic.drawable != null && pic.layoutParams.height > 0 }
        // For a 360-pixel width, 360 * 3 / 4 gives a height of 270 pixels; integer division rounds
        // down.
        assertEquals(card.resources.displayMetrics.widthPixels * 3 / 4, pic.layoutParams.height)
        // tap the picture, "edit": the picture goes to the cropper at that ratio
        touch(pic)
        val actions = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("编辑图片", actions.listView.adapter.getItem(0))
        // Picks the first action in the dialog's list, the edit entry whose label was checked
        // above.
        actions.listView.performItemClick(null, 0, 0)
        var crop: android.content.Intent? = null
        // Other intents may be started first; the wait ends only at the cropper's intent.
        waitFor { crop = shadowOf(card).nextStartedActivity; crop?.component?.className == UCropActivity::class.java.name }
        // The requested ratio Y over X must be 0.75, the picture's 60 / 80. The defaults 0 and 1
        // make a missing extra fail the check.
        assertEquals(0.75f, crop!!.getFloatExtra("com.yalantis.ucrop.AspectRatioY", 0f) / crop!!.getFloatExtra("com.yalantis.ucrop.AspectRatioX", 1f), 0.01f)
    }

    @Test
    fun groupChatCard() {
        val me = loginAs("Quin")
        // The conversation is created under the server lock, with this user as its only member and
        // owner.
        val group = server.state.locked {
            ChatRoutes.Conversation(newId(), "GROUP_CHAT", "Hikers").also {
                it.members[me.username] = ChatRoutes.Member(me.username, "OWNER")
                ChatRoutes.chatState(this).conversations[it.id] = it
            }
        }
        val conversation = model<Conversation>(ChatRoutes.renderConversation(server.state, group, me.username))
        val card = cardOpenedBy(ShareGroupChatCardActivity::class.java) { Navigator.shareConversation(it, conversation) }
        // One member shows as a member count of 1.
        assertEquals(listOf("Hikers", "1"), listOf(R.id.tvGroupName, R.id.tvMemberCount).map { card.findViewById<TextView>(it).text.toString() })
        savesItsCard(card)
    }

    @Test
    fun calendarCard() {
        loginAs("Rae")
        // Built straight from a map, with no server view behind it.
        val day = model<CalendarCard>(mapOf("type" to "CALENDAR", "date" to "2024-03-05", "fortune" to "宜出门",
                "featuredContent" to mapOf("text" to "go outside", "author" to "Sam"), "greetings" to mapOf("firstLine" to "hi", "secondLine" to "there")))
        val card = cardOpenedBy(ShareCalendarCardActivity::class.java) { Navigator.shareCalendarCard(it, day) }
        // The card shows the fortune, the featured text, the author with a via prefix, and the day
        // of the month as two digits.
        assertTrue(shownTexts(card.laySnapshot).containsAll(listOf("宜出门", "go outside", "via Sam", "05")))
        savesItsCard(card)
    }

    @Test
    fun answerCard() {
        val me = loginAs("Sol")
        val question = mapOf("type" to "QUESTION", "id" to "q1", "title" to "Best tea?", "answerCount" to 3)
        // An answer is a post view with type ANSWER, its question and a rich-text body; the post
        // text itself is empty.
        val answer = model<Answer>(Views.post(server.state, server.state.addPost(me.username, ""), me.username) + mapOf("type" to "ANSWER",
                "questionId" to "q1", "question" to question, "richtextContent" to mapOf("blocks" to listOf(mapOf("text" to "green tea")))))
        val card = cardOpenedBy(ShareQuestionAnswerCardActivity::class.java) { Navigator.shareMessageCard(it, answer, Bundle()) }
        // The question's title, the answer's block text and the line built from answerCount 3 must
        // all show.
        assertTrue(shownTexts(card.laySnapshot).containsAll(listOf("Best tea?", "green tea", "已有 3 条回答")))
        savesItsCard(card)
    }
}
