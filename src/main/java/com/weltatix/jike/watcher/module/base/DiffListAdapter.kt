/*
 * A RecyclerView adapter that holds its own item list and updates it by diffing. submitList
 * compares the held items with the new list using the subclass's two comparisons. It sends the
 * resulting insert, remove, move and change events through an AdapterUpdateCallback to this
 * adapter. It then replaces the held items and reports the lowest inserted position through
 * onPositionChanged.
 */
package com.weltatix.jike.watcher.module.base

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import io.belvinor.android.sdk.collection.replace

abstract class DiffListAdapter<VH : RecyclerView.ViewHolder, DATA> : RecyclerView.Adapter<VH>() {

    private val items: MutableList<DATA> = mutableListOf()

    private val updateCallback = AdapterUpdateCallback()

    /**
     * Called at most once per submitList, with the lowest inserted position, and only when that
     * submission inserted something.
     */
    var onPositionChanged: ((Int) -> Unit)? = null

    init {
        updateCallback.adapter = this
    }

    protected fun getHide(): MutableList<DATA> {
        return items
    }

    override fun getItemCount(): Int = items.size

    protected abstract fun areItemsTheSame(oldItem: DATA, newItem: DATA): Boolean

    protected abstract fun areContentsTheSame(oldItem: DATA, newItem: DATA): Boolean

    fun submitList(list: List<DATA>) {
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {

            override fun getOldListSize() = getHide().size

            override fun getNewListSize() = list.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return this@DiffListAdapter.areItemsTheSame(
                    getHide()[oldItemPosition],
                    list[newItemPosition]
                )
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return this@DiffListAdapter.areContentsTheSame(
                    getHide()[oldItemPosition],
                    list[newItemPosition]
                )
            }

        })

        diff.dispatchUpdatesTo(updateCallback)
        items.replace(list)

        if (updateCallback.firstPosition >= 0) {
            onPositionChanged?.invoke(updateCallback.firstPosition)

            // Reset to -1 after reporting, so the next submission reports only its own insertions.
            updateCallback.firstPosition = -1
        }
    }
}
