/*
 * Puts a cover-flow RecyclerView into the given container and loads its pages from dataFetcher
 * using a load-more key. It tracks which story is in focus by rechecking after every layout and
 * scroll, and it calls the change listener only when that story differs from the last one. In
 * init, the view is added and given its adapter, then the centre snap helper and scroll listener
 * are attached, and only then does the first refresh start.
 */
package com.weltatix.jike.business.story.ui.presenter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.business.story.ui.cover.StoryCoverAdapter
import com.weltatix.jike.business.story.ui.widget.BaseCoverFlowView
import com.weltatix.jike.data.server.meta.story.Story
import com.weltatix.jike.data.server.response.story.StoryListResponse
import com.weltatix.jike.view.widget.snap.CenterSnapHelper
import io.reactivex.Observable

class StoryPagerPresenter(container: ViewGroup,
                          private val dataFetcher: (key: Any?) -> Observable<StoryListResponse>) {

    var currentStory: Story? = null
        private set
    private var onStoryChangedListener: (() -> Unit)? = null

    private val pagerView: BaseCoverFlowView = object : BaseCoverFlowView(container.context) {
        override fun requestPage(key: Any?): Observable<out StoryListResponse?> {
            return dataFetcher(key)
        }

        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            super.onLayout(changed, left, top, right, bottom)
            // Posted so the check runs after the current layout pass has finished.
            post { updateCurrentStory() }
        }

        override fun onLayoutFinished() {
            // snapHelper is still null while pagerView is being constructed, so the ?. skips
            // snapping until init attaches the helper.
            snapHelper?.snapToTarget()
        }
    }
    private val adapter = StoryCoverAdapter()
    private var snapHelper: CenterSnapHelper? = null

    val doubleClicks: Observable<Unit>
        get() = adapter.doubleClicks()
    val isDataEmpty: Boolean
        get() = adapter.isDataEmpty

    init {
        container.addView(pagerView)
        pagerView.adapter = adapter
        snapHelper = CenterSnapHelper(true).also { it.attachToRecyclerView(pagerView) }
        pagerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                updateCurrentStory()
            }
        })
        pagerView.refresh()
    }

    fun setOnStoryChangedListener(listener: () -> Unit) {
        onStoryChangedListener = listener
    }

    fun resetToFirst() {
        pagerView.scrollToPosition(0)
        pagerView.refresh()
    }

    private fun updateCurrentStory() {
        val pos = pagerView.isWindowVisible
        // Both a repeated story and an index out of range give null here and return early, so the
        // listener fires only on a real change.
        val newStory = adapter.items.getOrNull(adapter.toDataIndex(pos))
                .takeUnless { it == currentStory }
                ?: return
        currentStory = newStory
        onStoryChangedListener?.invoke()
    }

    fun removeStory(story: Story) {
        val pos = adapter.findAdapterPosition(story)
        // The head gives true, the tail gives false and any other position gives null. With 5
        // items, removing position 4 gives false, so the new tail at index 3 is updated.
        val headIsRemoving = when (pos) {
            0 -> true
            adapter.itemCount - 1 -> false
            else -> null
        }
        adapter.removeItem(story)
        // the item that became the new head or tail gets refreshed
        if (headIsRemoving != null && adapter.itemCount > 0) {
            adapter.notifyItemUpdate(if (headIsRemoving) 0 else adapter.itemCount - 1)
        }
    }
}
