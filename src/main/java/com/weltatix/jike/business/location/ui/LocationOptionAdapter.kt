/*
 * Lists Area entries in a location chooser row layout with loading turned off, and maps a typed
 * pinyin prefix to a position in the list.
 */
package com.weltatix.jike.business.location.ui

import android.view.ViewGroup
import com.weltatix.jike.business.location.model.Area
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.ui.adapter.BaseListAdapter
import io.belvinor.jellow.R

class LocationOptionAdapter : BaseListAdapter<LocationOptionViewHolder, Area>(LocationOptionViewHolder::class.java) {

    override fun createItemHolder(parent: ViewGroup): LocationOptionViewHolder = LocationOptionViewHolder(ViewUtils.inflate(parent.context, R.layout.list_item_location_chooser, parent), this)

    override fun isLoadingEnabled(): Boolean = false

    /**
     * Case-insensitive prefix search: for "be", the first item whose pinyin lowercases to
     * something like "beijing" wins, and its index goes through getItemSpan; no match gives -1.
     */
    fun findPositionByPinyin(s: String): Int {
        val initial = s.toLowerCase()
        val index = (0 until dataCount()).firstOrNull {
            val namePinyin = getItem(it).pinyin.toLowerCase()
            namePinyin.startsWith(initial)
        }
        return if (index == null) -1 else getItemSpan(index)
    }
}
