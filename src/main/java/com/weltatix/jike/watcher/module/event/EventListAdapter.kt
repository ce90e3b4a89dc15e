/*
 * Lists events by their content text. Its diff callbacks match rows by id and detect changes by
 * content or timestamp.
 */
package com.weltatix.jike.watcher.module.event

import android.text.TextUtils
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.watcher.global.room.domain.Event
import com.weltatix.jike.watcher.module.base.DiffListAdapter
import com.weltatix.jike.watcher.module.base.SimpleItemHolder

class EventListAdapter : DiffListAdapter<RecyclerView.ViewHolder, Event>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return onCreateHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder always builds a SimpleItemHolder.
        onBindHolder((holder as SimpleItemHolder), position)
    }

    fun onCreateHolder(parent: ViewGroup, viewType: Int) = SimpleItemHolder(parent)

    fun onBindHolder(holder: SimpleItemHolder, position: Int) {
        // getHide() is the list last given to submitList, so position indexes the submitted
        // snapshot.
        holder.bind(getHide()[position].content)
    }

    override fun areItemsTheSame(oldItem: Event, newItem: Event): Boolean {
        return oldItem.id == newItem.id
    }

    /**
     * For example, an event with the same id but a changed ts counts as the same row with new
     * contents, so it is rebound in place. TextUtils.equals also treats two null contents as
     * equal.
     */
    override fun areContentsTheSame(oldItem: Event, newItem: Event): Boolean {
        return TextUtils.equals(oldItem.content, newItem.content)
                && oldItem.ts == newItem.ts
    }

}
