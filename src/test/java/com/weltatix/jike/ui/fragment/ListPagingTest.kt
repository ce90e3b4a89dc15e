/*
 * Drives a paged topic list end to end. TopicListFragment is hosted in RgFragHubActivity through
 * Navigator.buildFragmentIntent, and its ListWidget takes pages from the companion's fake source
 * instead of the network. The companion is state shared by fragment and test: fetch appends each
 * load-more key to requested, and a non-null failure makes just the next fetch fail and then
 * clears itself. One test scrolls to the end until the source runs out and checks that each page
 * was asked for once, in order. The other fails the first page, checks the error text and retries.
 */
package com.weltatix.jike.ui.fragment

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.weltatix.jike.core.domain.ListResponse
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.network.ex.HttpException
import com.weltatix.jike.testing.AppTest
import com.weltatix.jike.ui.activity.RgFragHubActivity
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.ui.adapter.TopicAdapter
import com.weltatix.jike.view.widget.loadmore.ListWidget
import com.weltatix.jike.view.widget.loadmore.LoadMoreFactory
import com.weltatix.jike.view.widget.refresh.RefreshTarget
import io.belvinor.android.sdk.attr.bundleOf
import io.belvinor.jellow.R
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class ListPagingTest : AppTest() {
    companion object {
        /** The load-more keys the list asked for, in order. */
        val requested = mutableListOf<Any?>()
        /** When set, the next request fails with it. */
        var failure: Throwable? = null

        /** Three pages of three topics: keys null → "2" → "3" → end. */
        fun page(key: Any?): ListResponse<Topic> {
            // A null key stands for page 1. Key "2" gives n = 2, so the topics are t21..t23 with
            // content "topic 2.1".."topic 2.3" and the next key is "3". Page 3 gives a null key,
            // which ends the list.
            val n = (key as String?)?.toInt() ?: 1
            return ListResponse<Topic>().apply {
                data = (1..3).map { i -> Topic().apply { id = "t$n$i"; content = "topic $n.$i" } }
                loadMoreKey = if (n < 3) "${n + 1}" else null
            }
        }
    }

    /** A topic list screen as the app builds one: RgListFragment, LoadMoreFactory, TopicAdapter. */
    class TopicListFragment : RgListFragment<RefreshTarget<Topic>>() {
        /**
         * No refresh layout is returned, so the list loads through the load-more widget alone.
         */
        override fun createRefreshLayout(): RefreshTarget<Topic>? = null
        override fun createAdapter(): BaseListAdapter<*, *> = TopicAdapter(R.layout.list_item_simple_topic)
        override fun createRecyclerView() = LoadMoreFactory.create(object : ListWidget<Topic>(requireContext()) {
            override fun fetch(lastData: Any?): Observable<ListResponse<Topic>> {
                // The key is recorded before answering, so a failed fetch also shows up in
                // requested, which the retry test relies on.
                requested += lastData
                // The failure is cleared before it is emitted, so only one fetch fails and the
                // next one, such as a retry, gets page(lastData).
                return failure?.let { failure = null; Observable.error<ListResponse<Topic>>(it) } ?: Observable.just(page(lastData))
            }
        })
    }

    private fun openList(): RgFragHubActivity {
        // requested lives in the companion and outlives each test, so it is emptied before every
        // screen opens.
        requested.clear()
        val app = RuntimeEnvironment.getApplication()
        val intent = Navigator.buildFragmentIntent(app, TopicListFragment::class.java, bundleOf("need_init_account" to false))
        return Robolectric.buildActivity(RgFragHubActivity::class.java, intent).setup().get()
    }

    @Test
    fun listLoadsEveryPageAndStopsAtTheLast() {
        val hub = openList()
        // The cast holds because the intent named TopicListFragment.
        val list = (hub.supportFragmentManager.findFragmentById(R.id.lay_container) as TopicListFragment).recyclerView
        // the first page fills the screen; each scroll to the end asks for the next page
        repeat(4) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            list.scrollBy(0, 5000)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertEquals(listOf(null, "2", "3"), requested)
        // Three pages of three topics give nine items; index 8 is the last topic of page 3.
        assertEquals(9, list.adapter.dataCount())
        assertEquals("topic 3.3", (list.adapter.getItem(8) as Topic).content)
    }

    @Test
    fun aFailedFirstPageShowsItsErrorAndRetryLoadsIt() {
        // Set before the screen opens, so the very first fetch, for the null key, is the one that
        // fails.
        failure = HttpException.builder(false).setStatusCode(503).build()
        val hub = openList()
        // The view is looked up on every try and may be null, since it only appears once the
        // failed fetch has been handled.
        waitFor { hub.findViewById<TextView>(R.id.tv_failure)?.isShown == true }
        // The shown message ends with the HTTP status code set above.
        assertEquals("加载不成功，错误: 503", hub.findViewById<TextView>(R.id.tv_failure).text.toString())

        hub.findViewById<View>(R.id.tv_retry).performClick()
        waitFor { hub.findViewById<TextView>(R.id.tv_failure)?.isShown != true }
        // The failed fetch and the retry both asked for the first page, so the first two keys are
        // null.
        assertEquals(listOf(null, null), requested.take(2))
        // findViewById returns the first match, here the first row, which shows page 1's first
        // topic.
        assertEquals("topic 1.1", hub.findViewById<TextView>(R.id.tv_topic_content).text.toString())
    }
}
