/*
 * A single-type RecyclerView adapter for ToolbarItem rows. It keeps its own item list. setItems
 * swaps that list's contents and redraws every row, and each row is bound from the item at its
 * position.
 */
package com.weltatix.jike.business.main.explore

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.business.main.explore.viewholder.ToolbarItemViewHolder
import com.weltatix.jike.data.server.meta.explore.ToolbarItem
import io.belvinor.android.sdk.collection.replace

class ToolbarAdapter : RecyclerView.Adapter<ToolbarItemViewHolder>() {
    private val items = mutableListOf<ToolbarItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToolbarItemViewHolder {
        // viewType is ignored because every row uses the same holder.
        return ToolbarItemViewHolder(parent)
    }

    override fun onBindViewHolder(holder: ToolbarItemViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setItems(items: List<ToolbarItem>) {
        this.items.replace(items)
        // This redraws every row on each call, with no per-item change tracking.
        notifyDataSetChanged()
    }
}
