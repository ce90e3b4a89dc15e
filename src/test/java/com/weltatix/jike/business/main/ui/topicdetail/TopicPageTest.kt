package com.weltatix.jike.business.main.ui.topicdetail

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.testing.AppTest
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class TopicPageTest : AppTest() {

    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun topicPageShowsTheTopicAndItsPosts() {
        val me = loginAs("Jo")
        val topic = server.state.addTopic("Knitting", "wool and needles")
        server.state.addPost(me.username, "my first scarf", topic.id)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Navigator.openTopicById(host, topic.id, "test")
        val page = Robolectric.buildActivity(TopicActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        waitFor { texts(page.window.decorView).containsAll(listOf("Knitting", "my first scarf")) }
    }
}
