package com.weltatix.jike.business.story.ui

import android.app.Activity
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.weltatix.jike.apiserver.routes.FeedPostRoutes
import com.weltatix.jike.business.main.ui.topicdetail.TopicActivity
import com.weltatix.jike.business.main.ui.topicdetail.fragment.TopicStoryWallFragment
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.core.util.PermissionUtil
import com.weltatix.jike.testing.AppTest
import io.belvinor.jellow.R
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class StoryScreensTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun <T : Activity> open(type: Class<T>): T = Robolectric.buildActivity(type).setup().visible().get()

    private fun addStory(author: String) = server.state.locked {
        FeedPostRoutes.Story(newId(), author, "${server.url}/files/s.jpg", null, false, emptyList())
                .also { FeedPostRoutes.feedState(this).stories[it.id] = it }
    }

    @Test
    fun storyListShowsTheUsersDiary() {
        val me = loginAs("Ann")
        addStory(me.username)
        Navigator.openStoryList(app, me.username)
        val intent = shadowOf(app).nextStartedActivity
        val list = Robolectric.buildActivity(StoryListActivity::class.java, intent).setup().visible().get()
        waitFor { "Ann的日记" in shownTexts(list.window.decorView) }
    }

    @Test
    fun topicWithStoriesShowsItsStoryTab() {
        val me = loginAs("Bo")
        val topic = server.state.addTopic("Sketching")
        server.state.locked { topic.subscribers += me.username }
        addStory(me.username)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Navigator.openTopicById(host, topic.id, "test")
        val screen = Robolectric.buildActivity(TopicActivity::class.java, shadowOf(host).nextStartedActivity).setup().visible()
        val page = screen.get()
        waitFor { "日记" in shownTexts(page.findViewById(R.id.tab_layout)) }
        page.findViewById<ViewPager>(R.id.view_pager).currentItem = 2
        waitFor { page.supportFragmentManager.fragments.filterIsInstance<TopicStoryWallFragment>().single().recyclerView.adapter.dataCount() == 1 }
        screen.pause().stop().destroy()
    }

    @Test
    fun introductionLeadsToTheCamera() {
        loginAs()
        shadowOf(app).grantPermissions(*PermissionUtil.cameraStoragePermissions)
        open(StoryIntroductionActivity::class.java).findViewById<View>(R.id.tvEnter).performClick()
        waitFor { shadowOf(app).peekNextStartedActivity()?.component != null }
    }

    @Test
    fun cameraOpensOnlyOncePermissionIsGranted() {
        loginAs()
        shadowOf(app).denyPermissions(*PermissionUtil.cameraStoragePermissions)
        open(StoryGetCameraPermissionActivity::class.java).findViewById<View>(R.id.tvGetPermission).performClick()
        waitFor { true }
        // the system is asked; no page of the app opens
        assertNull(shadowOf(app).nextStartedActivity.component)
        assertNull(shadowOf(app).nextStartedActivity)

        shadowOf(app).grantPermissions(*PermissionUtil.cameraStoragePermissions)
        open(StoryGetCameraPermissionActivity::class.java).findViewById<View>(R.id.tvGetPermission).performClick()
        waitFor { shadowOf(app).peekNextStartedActivity()?.component != null }
    }
}
