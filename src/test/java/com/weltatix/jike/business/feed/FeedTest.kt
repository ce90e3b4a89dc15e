package com.weltatix.jike.business.feed

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.weltatix.jike.business.personalupdate.create.ui.RepostMessageActivity
import io.belvinor.jellow.R
import com.weltatix.jike.business.collect.CollectHelper
import com.weltatix.jike.business.collect.CollectListFragment
import com.weltatix.jike.business.feed.ui.SubscribeFeedFragment
import com.weltatix.jike.business.personalupdate.ui.PersonalUpdateFragment
import com.weltatix.jike.business.personalupdate.ui.PopularPersonalUpdateActivity
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.model.api.MessageApi
import com.weltatix.jike.testing.AppTest
import com.weltatix.jike.ui.activity.RgFragHubActivity
import com.weltatix.jike.ui.fragment.RgListFragment
import com.weltatix.jike.view.LoadMoreRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class FeedTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /** The list of a fragment hosted the way Navigator hosts fragments, shown as its tab shows it. */
    private fun listOf(intent: Intent): LoadMoreRecyclerView<*> {
        val activity = Robolectric.buildActivity(RgFragHubActivity::class.java, intent).setup().visible().get()
        val fragment = activity.supportFragmentManager.fragments.first { it is RgListFragment<*> } as RgListFragment<*>
        fragment.userVisibleHint = true  // as the main screen's pager shows its tab
        return fragment.recyclerView
    }

    private fun find(view: android.view.View): LoadMoreRecyclerView<*>? = view as? LoadMoreRecyclerView<*>
            ?: (view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }

    private fun followingFeed() = listOf(Navigator.buildFragmentIntent(app, SubscribeFeedFragment::class.java))

    @Test
    fun followingFeedLoadsAndPages() {
        val me = loginAs()
        repeat(25) { server.state.addPost(me.username, "post $it") }
        val list = followingFeed()
        waitFor { list.adapter.dataCount() == 20 }
        list.loadMore()
        waitFor { list.adapter.dataCount() == 25 }
        assertEquals("post 0", (list.adapter.getItem(24) as OriginalPost).content)

        // a refresh starts again from the first page, the newest post on top
        server.state.addPost(me.username, "fresh")
        list.refresh()
        waitFor { list.adapter.dataCount() == 20 && (list.adapter.getItem(0) as OriginalPost).content == "fresh" }
    }

    @Test
    fun followingUpdatesShowTheFollowedUsersPosts() {
        val me = loginAs()
        val friend = server.state.addUser("friend")
        server.state.follow(me.username, friend.username, true)
        server.state.addPost(friend.username, "from a friend")
        val list = listOf(Navigator.buildFragmentIntent(app, PersonalUpdateFragment::class.java))
        waitFor { list.adapter.items.any { (it as? OriginalPost)?.content == "from a friend" } }
    }

    @Test
    fun postOfTheFeedIsLikedCollectedAndUncollected() {
        val me = loginAs()
        val post = server.state.addPost(me.username, "keep me")
        val feed = followingFeed()
        waitFor { feed.adapter.dataCount() == 1 }
        val message = feed.adapter.getItem(0) as OriginalPost

        // what the card's like action requests (MessageCard → LikeActionHandler)
        MessageApi.likeMessage(message.id, message.type, "NEWS_FEED", true).subscribe()
        waitFor { me.username in post.likedBy }

        // the card menu's collect item
        CollectHelper.toggleCollect(message, null, null, this)
        waitFor { message.collected }
        assertTrue(me.username in post.collectedBy)
        Navigator.openCollectList(app)
        val collects = listOf(shadowOf(app).nextStartedActivity)
        waitFor { collects.adapter.dataCount() == 1 }
        assertEquals(post.id, (collects.adapter.getItem(0) as OriginalPost).id)

        CollectHelper.toggleCollect(message, null, null, this)
        waitFor { !message.collected }
        assertFalse(me.username in post.collectedBy)
    }

    @Test
    fun postOfTheFeedIsReposted() {
        val me = loginAs()
        val post = server.state.addPost(me.username, "worth sharing")
        val feed = followingFeed()
        waitFor { feed.adapter.dataCount() == 1 }
        Navigator.openRepostMessage(app, feed.adapter.getItem(0) as OriginalPost)
        val repost = Robolectric.buildActivity(RepostMessageActivity::class.java, shadowOf(app).nextStartedActivity).setup().visible().get()
        repost.findViewById<EditText>(R.id.et_input).setText("look")
        repost.findViewById<View>(R.id.tv_send).performClick()
        waitFor { server.state.posts.values.any { it.repostOf == post.id && it.content == "look" } }
        assertEquals(1, post.repostCount)
    }

    @Test
    fun popularUpdatesLoad() {
        val me = loginAs()
        server.state.addPost(me.username, "popular one").likedBy += (1..10_000).map { "fan$it" }
        val activity = Robolectric.buildActivity(PopularPersonalUpdateActivity::class.java).setup().visible().get()
        val list = find(activity.window.decorView)!!
        waitFor { list.adapter.dataCount() > 0 }
        assertEquals("popular one", (list.adapter.getItem(0) as OriginalPost).content)
    }
}
