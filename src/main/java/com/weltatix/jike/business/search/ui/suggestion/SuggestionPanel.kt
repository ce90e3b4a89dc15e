/*
 * Shows keyword suggestions for a search query under the activity's suggestion layout, but only
 * while the soft keyboard is open. A keyboard listener keeps the expanded flag. search stores the
 * query and type and refreshes a single-page list. The adapter's finishLoading marks the panel
 * loaded and calls setShown, which is the one visibility gate: it shows the layout when expanded,
 * and otherwise fades it out and clears the results.
 */
package com.weltatix.jike.business.search.ui.suggestion

import android.animation.Animator
import android.app.Activity
import android.view.ViewGroup
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.SearchRelatedSuggestion
import com.weltatix.jike.model.api.SearchApi
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.ui.page.PageNameProvider
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.keyboard.KeyboardObserver
import com.weltatix.jike.view.widget.ViewAnimUtils
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.jellow.R
import io.reactivex.Observable

class SuggestionPanel(private val activity: Activity) {

    /**
     * Looked up in the activity, so the activity's content view must already be set when the panel
     * is built.
     */
    private val suggestionLayout: ViewGroup = activity.findViewById(R.id.lay_suggestion)
    private val suggestionList: LoadMoreRecyclerView<SearchRelatedSuggestion>

    // 和 ui 相关的
    private var expanded = false
    private var loaded = false

    // query 相关的
    private lateinit var adapter: BaseListAdapter<SuggestionViewHolder, SearchRelatedSuggestion>
    private var query: String? = null
    private var type: String? = null

    init {
        adapter = object : BaseListAdapter<SuggestionViewHolder, SearchRelatedSuggestion>
        (SuggestionViewHolder::class.java) {
            override fun createItemHolder(parent: ViewGroup): SuggestionViewHolder {
                return SuggestionViewHolder(ViewUtils.inflate(R.layout.list_item_search_suggestion, parent), adapter)
            }

            // A finished load marks the panel as loaded. Only then can setShown make the layout
            // visible.
            override fun finishLoading() {
                super.finishLoading()
                loaded = true
                setShown(true)
            }

            override fun isLoadingEnabled() = false
        }


        suggestionList = object : LoadMoreRecyclerView<SearchRelatedSuggestion>(activity) {
            override val shouldInterceptNavBar = false

            override val isLoadMoreEnabled = false

            override fun requestPageAt(page: Int): Observable<List<SearchRelatedSuggestion>> {
                // A null query or type is sent as an empty string, and the page name is empty when
                // the activity is not a PageNameProvider.
                val q = query ?: ""
                val pageName = (activity as? PageNameProvider)?.currentPageName ?: ""
                // Each returned item gets the panel's query field as it stands when the list
                // arrives, and SuggestionViewHolder reports that value as the search text.
                return SearchApi.searchRelatedKeywords(q, pageName, type ?: "").doOnNext { list ->
                    list.forEach { it.keyword = query }
                } as Observable<List<SearchRelatedSuggestion>>
            }
        }
        suggestionList.setAdapter(adapter)
        suggestionLayout.addView(suggestionList)
        // Only records the keyboard state; closing the keyboard does not hide the panel until
        // setShown is next called.
        KeyboardObserver(ContextUtils.getActivity(activity)).addKeyboardToggleListener { isOpen, keyboardHeight -> expanded = isOpen }
    }

    fun search(query: String, type: String) {
        // With the keyboard closed nothing is stored or fetched, so a later search must pass the
        // query again.
        if (!setShown(true)) {
            return
        }
        this.query = query
        this.type = type
        suggestionList.refresh()
    }

    fun setShown(shown: Boolean): Boolean {
        // Example: with the keyboard open and shown true, the layout shows only if a load has
        // finished; with the keyboard closed or shown false, the code always takes the fade-out
        // branch.
        val willShow = expanded && shown
        if (willShow) {
            suggestionLayout.setVisibleOrGone { loaded }
        } else {
            val animator = ViewAnimUtils.fadeOut(suggestionLayout, 200)
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                    // Clearing after the fade keeps the next search hidden until its own load
                    // finishes.
                    loaded = false
                    adapter.reset()
                }
            })
        }

        return willShow
    }
}
