package com.weltatix.jike.business.feed

import com.weltatix.jike.business.feed.ui.SubscribeFeedFragment
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.testing.AppTest
import com.weltatix.jike.ui.activity.RgFragHubActivity
import com.weltatix.jike.ui.fragment.RgListFragment
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class FeedTest : AppTest() {

    @Test
    fun followingFeedLoadsAndPages() {
        val me = loginAs()
        repeat(25) { server.state.addPost(me.username, "post $it") }
        val intent = Navigator.buildFragmentIntent(RuntimeEnvironment.getApplication(), SubscribeFeedFragment::class.java)
        val activity = Robolectric.buildActivity(RgFragHubActivity::class.java, intent).setup().visible().get()
        val fragment = activity.supportFragmentManager.fragments.first { it is SubscribeFeedFragment } as RgListFragment<*>
        fragment.userVisibleHint = true  // as the main screen's pager shows its tab
        val list = fragment.recyclerView
        waitFor { list.adapter.dataCount() == 20 }
        list.loadMore()
        waitFor { list.adapter.dataCount() == 25 }
    }
}
