/*
 * A section header whose type label opens a single-choice dialog of the header's options. onBind
 * shows the title and section name. When a different option is chosen, it is written into the
 * bound header's title, the row is redrawn, and then the option is reported through
 * onOptionSelected.
 */
package com.weltatix.jike.business.feed.ui.section

import android.view.View
import android.widget.TextView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.AppResources
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.toast.DialogManager
import com.weltatix.jike.core.util.DrawableUtils
import com.weltatix.jike.data.server.meta.KeyValue
import com.weltatix.jike.data.server.meta.section.SectionHeader
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.core.view.setDrawableTop
import io.belvinor.jellow.R

class SectionOptionsHeaderViewHolder(
        itemView: View,
        host: ItemList<*>,
        val onOptionSelected: (option: KeyValue) -> Unit
) : SectionViewHolder<SectionHeader>(itemView, host) {

    override fun bindViews() {
        // The click handler reads data at tap time, so it acts on whatever header is bound when
        // the label is tapped.
        super.bindViews()
        // The type label is drawn with a tinted arrow above it and opens the option dialog when
        // tapped.
        val arrow = DrawableUtils.getTintedDrawable(context2, R.drawable.ic_common_arrow_filter, context2.color(R.color.jike_blue))
        itemView.findViewById<TextView>(AppResources.id.tvType).apply {
            // 4 dp of padding separates the arrow from the label text.
            setDrawableTop(arrow, padding = this@SectionOptionsHeaderViewHolder.context2.dip(4))

        }.clicks()
                .subscribe {
                    showOptionDialog()
                }
    }

    override fun onBind(header: SectionHeader?, item: SectionHeader, position: Int) {
        super.onBind(header, item, position)
        itemView.findViewById<TextView>(AppResources.id.tvLabel).text = item.title
        itemView.findViewById<TextView>(AppResources.id.tvType).text = item.sectionName
    }

    private fun showOptionDialog() {
        val header = data ?: return
        val options = header.options
        // No dialog is shown when there are no options to pick from.
        if (options.isEmpty()) return
        // The dialog shows only the values. The chosen KeyValue is passed whole to the callback.
        val opts = options.map { it.value }.toTypedArray()
        // Preselects the option whose value matches the current title, falling back to the first
        // option when none matches (indexOfFirst gives -1).
        val initSelect = options.indexOfFirst {
            it.value == header.title
        }.run {
            // Example: with options A, B and C and the title B this gives 1. With the title X it
            // gives -1, which becomes 0.
            if (this >= 0) this else 0
        }

        val builder = DialogManager.createBuilderForContext(context2)
        builder.setSingleChoiceItems(opts, initSelect) { dialog, which ->
            if (which != initSelect) {
                // Picking the preselected item again skips this block and only closes the dialog.
                val option = options[which]
                // The title is updated and redrawn before the callback runs, so the header already
                // shows the new choice.
                data?.title = option.value
                notifyChange()
                onOptionSelected(option)
            }
            // Runs for every pick, whether the choice changed or not.
            DialogManager.dismissAll(context2)
        }
        DialogManager.showBuilder(builder)
    }

    override fun getCustomMargin(position: Int): Int {
        // This header uses a custom margin of 0 at every position.
        return 0
    }
}
