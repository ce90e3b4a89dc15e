/*
 * A list row for one recommend-test option, whose selection state lives on the shared model
 * objects. Tapping the row flips the item's selected flag. When the flag becomes true, every other
 * item in the adapter with the same experimentName is cleared. The whole adapter is then refreshed
 * so that all rows redraw their marks. onBind shows the group name and the selected mark, and
 * shows the experiment name only when showTitle is set.
 */
package com.weltatix.jike.business.debug.ui

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.RecommendTestExperiment
import com.weltatix.jike.helper.mapNonNull
import io.belvinor.android.sdk.core.view.setVisibleOrInvisible
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

class RecommendTestViewHolder(itemView: View, host: ItemList<*>) : ExposureViewHolder<RecommendTestExperiment.RecommendTest>(itemView, host) {

    @BindView(R.id.iv_selected)
    lateinit var ivSelected: ImageView
    @BindView(R.id.tv_content)
    lateinit var tvContent: TextView
    @BindView(R.id.tv_title)
    lateinit var tvTitle: TextView
    @BindView(R.id.lay_select)
    lateinit var laySelect: ViewGroup

    override fun bindViews() {
        super.bindViews()
        // Clicks are dropped while no item is bound to the row.
        laySelect.clicks()
                .mapNonNull { data }
                .subscribe { recommendTest ->
                    recommendTest.selected = !recommendTest.selected
                    if (recommendTest.selected) {
                        unselectOthers(recommendTest)
                    }
                    // The full refresh is needed because unselectOthers may have changed items
                    // shown in other rows.
                    adapterRaw.notifyDataChanged()
                }
    }

    override fun onBind(data: RecommendTestExperiment.RecommendTest?, item: RecommendTestExperiment.RecommendTest, pos: Int) {
        tvContent.text = item.groupName
        // When the item is not selected the mark is invisible rather than gone, so it still takes
        // up its space.
        ivSelected.setVisibleOrInvisible { item.selected }
        tvTitle.takeIfVisible { item.showTitle }?.text = item.experimentName
    }

    // only one test per experiment may stay selected
    private fun unselectOthers(test: RecommendTestExperiment.RecommendTest) {
        // For example, with items A1 (experiment A, selected), A2 (experiment A) and B1
        // (experiment B, selected), selecting A2 clears only A1.
        for (oldSelectedTest in adapter.items) {
            if (oldSelectedTest.experimentName == test.experimentName && oldSelectedTest.selected && oldSelectedTest != test) {
                oldSelectedTest.selected = false
            }
        }
    }
}
