package com.weltatix.jike.business.hashtag

import com.weltatix.jike.apiserver.routes.FeedPostRoutes
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.testing.AppTest
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class HashTagActivityTest : AppTest() {

    @Test
    fun hashTagDetailShowsTheTag() {
        val me = loginAs()
        val app = RuntimeEnvironment.getApplication()
        val topic = server.state.addTopic("cats")
        val tag = FeedPostRoutes.addHashTag(server.state, "catnap", topic.id)
        server.state.addPost(me.username, "after lunch #catnap")
        Navigator.openHashTagDetail(app, tag.id, topic.id)
        val activity = Robolectric.buildActivity(HashTagActivity::class.java, shadowOf(app).nextStartedActivity).setup().visible().get()
        waitFor { shownTexts(activity.window.decorView).any { "catnap" in it } }
        waitFor { shownTexts(activity.window.decorView).any { "after lunch" in it } }
    }
}
