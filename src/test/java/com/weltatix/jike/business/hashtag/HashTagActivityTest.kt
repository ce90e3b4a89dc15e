/*
 * Covers hashtags in two places: the hashtag's detail screen opened through Navigator, showing the
 * tag and a post using it, and the post editor's suggestion panel. In the editor, a partly typed
 * tag brings up matches and picking one completes the text. Each case seeds the server first, then
 * opens screens from the intents the application started.
 */
package com.weltatix.jike.business.hashtag

import com.weltatix.jike.apiserver.routes.FeedPostRoutes
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.testing.AppTest
import org.junit.Test
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.business.personalupdate.create.SendingPostManager
import com.weltatix.jike.business.personalupdate.create.ui.CreatePostActivity
import com.weltatix.jike.business.personalupdate.create.ui.CreatePostPrepareActivity
import io.belvinor.jellow.R
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

class HashTagActivityTest : AppTest() {

    @Test
    fun hashTagDetailShowsTheTag() {
        val me = loginAs()
        val app = RuntimeEnvironment.getApplication()
        val topic = server.state.addTopic("cats")
        // This tag is tied to a topic, and its id and the topic's id are both passed when the
        // detail is opened.
        val tag = FeedPostRoutes.addHashTag(server.state, "catnap", topic.id)
        server.state.addPost(me.username, "after lunch #catnap")
        Navigator.openHashTagDetail(app, tag.id, topic.id)
        val activity = Robolectric.buildActivity(HashTagActivity::class.java, shadowOf(app).nextStartedActivity).setup().visible().get()
        // A substring match, so the tag counts as shown even with other text around it in the same
        // view.
        waitFor { shownTexts(activity.window.decorView).any { "catnap" in it } }
        waitFor { shownTexts(activity.window.decorView).any { "after lunch" in it } }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun typingAHashRecommendsTags() {
        loginAs()
        val app = RuntimeEnvironment.getApplication()
        // Seeded without a topic; only its name has to be offered as a suggestion.
        FeedPostRoutes.addHashTag(server.state, "catnap")
        // the post editor, as the app opens it: the new-user guide first, "skip" to the editor
        SendingPostManager.openNewEditor(app)
        // The guide's lay_cancel is touched to go on to the editor, which the guide starts.
        touch(Robolectric.buildActivity(CreatePostPrepareActivity::class.java, shadowOf(app).nextStartedActivity).setup().visible().get()
                .findViewById(R.id.lay_cancel))
        val editor = Robolectric.buildActivity(CreatePostActivity::class.java, shadowOf(app).nextStartedActivity).setup().visible().get()
        val input = editor.findViewById<EditText>(R.id.et_input)
        // The text ends in the partial tag "#cat", which should bring up "#catnap".
        input.setText("after lunch #cat")
        // The caret is put after the partial tag, at the end of the text.
        input.setSelection(input.length())
        val panel = editor.findViewById<View>(R.id.lay_hash_tag_suggestion)
        waitFor { panel.isShown && "#catnap" in shownTexts(panel) }
        // picking it puts the tag in place of what was typed
        touch(editor.findViewById<RecyclerView>(R.id.rv_hash_tag_suggestion).getChildAt(0))
        // "#cat" is replaced by "#catnap" followed by one space.
        assertEquals("after lunch #catnap ", input.text.toString())
        // Once a tag is picked, the panel is hidden.
        waitFor { !panel.isShown }
    }
}
