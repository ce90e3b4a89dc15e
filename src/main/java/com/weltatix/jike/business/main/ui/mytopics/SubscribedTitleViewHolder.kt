/*
 * Binds the subscribed-section header's sort toggle. The label shows the shared TopicSortOrder's
 * current choice, and tapping it opens a single-choice dialog. Picking a different option updates
 * the shared order and the label, invokes the bound RefreshTopic's refresh callback and records a
 * click stat.
 */
package com.weltatix.jike.business.main.ui.mytopics

import android.view.View
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.main.ui.domain.RefreshTopic
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.toast.DialogManager
import com.weltatix.jike.core.util.DrawableUtils
import com.weltatix.jike.core.ServiceHub
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.core.view.setDrawableLeft
import io.belvinor.jellow.R

class SubscribedTitleViewHolder(
        view: View,
        host: ItemList<*>,
        private val sortHelper: TopicSortOrder) : MyTopicBaseViewHolder(view, host) {

    private val toggleView: TextView = view.findViewById(R.id.tv_toggle_sort)

    init {
        // The label and the tinted arrow are set once, at construction, not on each bind.
        toggleView.text = sortHelper.sortLabel
        toggleView.setDrawableLeft(DrawableUtils.getTintedDrawable(view.context, R.drawable.ic_common_arrow_filter, view.context.color(R.color.jike_blue)))

        RxView.clicks(toggleView).subscribe {
            showSortDialog()
        }
    }

    private fun showSortDialog() {
        val builder = DialogManager.createBuilder(toggleView)
        // Captured before the dialog opens, so choosing the option already selected only closes
        // the dialog.
        val oldSortIndex = sortHelper.sortIndex
        builder.setSingleChoiceItems(TopicSortOrder.sortLabels, sortHelper.sortIndex, { dialog, which ->
            if (oldSortIndex != which) {
                sortHelper.sortIndex = which
                toggleView.text = sortHelper.sortLabel
                // The bound item must be a RefreshTopic, or this cast throws.
                val refreshTopic = data as RefreshTopic
                refreshTopic.refreshCallback.invoke()
                // The sort key is sent lowercased, so SUBSCRIBE_TIME becomes subscribe_time.
                ServiceHub.getStatService().trackClickArgs(PageTrack.of("my_topics_sort", refreshTopic.currentPageName()).addParam("type" to sortHelper.sortKey.toLowerCase()))
            }
            // Runs for every choice, whether or not the sort changed.
            DialogManager.dismissAll(toggleView.context)
        })

        DialogManager.showBuilder(builder)
    }


}
