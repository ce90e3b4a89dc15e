/*
 * Shows a horizontal scrolling row of toolbar items below the status bar and reports their
 * impressions. The layout keeps its own copy of the items and passes that list to the adapter. On
 * every size change it moves itself up by its full height, so it stays out of view until its
 * translationY is changed.
 */
package com.weltatix.jike.business.main.explore.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.business.main.explore.ToolbarAdapter
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.click.view.NightFrameLayout
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.data.server.meta.explore.ToolbarItem
import io.belvinor.android.sdk.collection.replace
import io.belvinor.jellow.R

class ExploreToolbarLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : NightFrameLayout(context, attrs, defStyleAttr) {

    private val toolbarAdapter = ToolbarAdapter()
    private val recyclerView: RecyclerView
    private val items = mutableListOf<ToolbarItem>()

    init {
        View.inflate(context, R.layout.layout_explore_toolbar, this)

        recyclerView = findViewById<RecyclerView>(R.id.toolbar_recycler_view).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = toolbarAdapter
        }

        // The top padding equals the status bar height so the row is drawn below it. The other
        // padding values are kept.
        setPadding(paddingLeft, DisplayUtil.statusBarHeight, paddingRight, paddingBottom)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // This runs on every size change, so the hidden offset always matches the current height.
        translationY = -h.toFloat()
    }

    fun setItems(data: List<ToolbarItem>) {
        this.items.replace(data)
        // The adapter receives the layout's own list, so both refer to the same items.
        toolbarAdapter.setItems(this.items)
    }

    fun reportImpressions() {
        // One event for the menu as a whole, tagged with the context name, comes before one event
        // per item.
        ServiceHub.getStatService().trackViewArgs(
                PageTrack.FACTORY.createWithSid(
                        "daily_cards_menu"
                        , ServiceHub.getStatService().getContextName(context)
                )
        )
        items.forEach {
            ServiceHub.getStatService().trackView(it, "daily_cards_menu_individual")
        }
    }
}
