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
class ShareCardsTest : AppTest() {

    private inline fun <reified T> model(json: Map<String, Any?>): T = JsonUtil.fromJson(RouteTable.gson.toJson(json), T::class.java)!!

    /** Runs [open] from a screen and builds the card screen it starts. */
    private fun <T : ShareCardActivity> cardOpenedBy(cls: Class<T>, open: (Activity) -> Unit): T {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // any screen of the app (it asks for the storage permission first)
        val host = Robolectric.buildActivity(FullWebActivity::class.java, Intent().putExtra("url", "${server.url}/pages/share")).setup().get()
        open(host)
        var intent: Intent? = null
        waitFor { intent = shadowOf(host).nextStartedActivity; intent != null }
        assertEquals(cls.name, intent!!.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Waits for the card's QR code, then taps "save": the card is drawn into an image file that
     * goes to the gallery (handed to the media scanner).
     */
    private fun savesItsCard(card: ShareCardActivity) {
        waitFor { card.ivQRCode.drawable != null }
        val saved = ShadowMediaScannerConnection.getSavedPaths().size
        card.layShareItem.getChildAt(card.layShareItem.childCount - 1).performClick()
        waitFor { ShadowMediaScannerConnection.getSavedPaths().size > saved }
        val image = File(ShadowMediaScannerConnection.getSavedPaths().last())
        assertTrue(image.length() > 0)
    }

    @Test
    fun topicCard() {
        val me = loginAs("Kim")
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
}
