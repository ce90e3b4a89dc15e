/*
 * Debug list screen that fetches recommendation experiments and lets a tester select them. On the
 * OK menu action it turns the selected ones into DebugState.overrides. The fragment keeps its
 * adapter in a field so confirm can read the same items the list shows.
 */
package com.weltatix.jike.business.debug.ui

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import com.weltatix.jike.business.debug.domain.DebugState
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.data.server.meta.RecommendTestExperiment
import com.weltatix.jike.model.api.RecommendTestApi
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.ui.fragment.RgListFragment
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.widget.refresh.RefreshTarget
import io.belvinor.jellow.R
import io.reactivex.Observable

class RecommendTestDebugFragment : RgListFragment<RefreshTarget<*>>() {

    override fun getPageName(): String {
        return activity().getString(R.string.fragment_debug_recommend)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this flag the fragment's onCreateOptionsMenu is not called and the OK action
        // never appears.
        setHasOptionsMenu(true)
    }

    override fun createRecyclerView(): LoadMoreRecyclerView<*> {
        // Load-more is off and the page number is ignored, so one request returns the whole
        // experiment list.
        return object : LoadMoreRecyclerView<RecommendTestExperiment.RecommendTest>(context!!) {
            override val isLoadMoreEnabled: Boolean get() {
                return false
            }

            override fun requestPageAt(page: Int): Observable<List<RecommendTestExperiment.RecommendTest>> {
                return RecommendTestApi.fetchRecommendTests()
            }
        }
    }

    override fun createRefreshLayout(): RefreshTarget<*>? = null

    override fun createAdapter(): BaseListAdapter<*, *> {
        // Reuses the cached adapter if one exists, so repeated calls return the instance that
        // confirm iterates.
        return recommendTestAdapter ?: RecommendTestAdapter(activity()).also { recommendTestAdapter = it }
    }

    private var recommendTestAdapter: RecommendTestAdapter? = null

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        menu.add(R.string.ok).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS).setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                confirm()
                return true
            }
        })
    }

    /**
     * Builds a map of experimentName to groupName from the selected items, a later duplicate name
     * overwriting an earlier one. For example, selected A/g1 and B/g2 give {A=g1, B=g2}, which
     * replaces the overrides and closes the screen. No selection clears the existing overrides and
     * keeps the screen open.
     */
    fun confirm() {
        recommendTestAdapter ?: return
        val map = HashMap<String, String>()
        for (recommendTest in recommendTestAdapter!!.items) {
            if (recommendTest.selected) {
                map.put(recommendTest.experimentName, recommendTest.groupName)
            }
        }
        if (!map.isEmpty()) {
            DebugState.overrides = map
            Toaster.showText("设置成功")
            activity().finish()
        } else {
            DebugState.overrides.clear()
            Toaster.showText("实验已清空")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
