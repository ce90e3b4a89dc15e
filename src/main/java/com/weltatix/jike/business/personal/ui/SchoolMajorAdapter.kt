/*
 * Shows SchoolMajor entries in a RecyclerView, each row with the name and a second line built from
 * the area name and school type. The caller fills the list with setItems or empties it with
 * clearItems, and either call redraws every row. When a listener has been set with
 * setOnItemClickListener, tapping a row passes that row's name to it.
 */
package com.weltatix.jike.business.personal.ui

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.core.function.ActionCallback
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.user.SchoolMajor
import io.belvinor.android.sdk.collection.replace
import io.belvinor.jellow.R

class SchoolMajorAdapter : RecyclerView.Adapter<SchoolMajorAdapter.SchoolMajorHolder>() {

    private val items = ArrayList<SchoolMajor>()

    private var itemClickListener: ActionCallback<String>? = null

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SchoolMajorHolder {
        return SchoolMajorHolder(ViewUtils.inflate(parent.context, R.layout.list_item_school_search, parent))
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: SchoolMajorHolder, position: Int) {
        holder.tvName.text = items[position].name
        // Null or empty parts are dropped before joining. With areaName "A" and an empty
        // schoolType the line is just "A". With both set it is "A/B", and with neither it is an
        // empty string.
        holder.tvInfo.text = listOf(items[position].areaName, items[position].schoolType)
                .filter { !it.isNullOrEmpty() }
                .joinToString("/")

        com.jakewharton.rxbinding2.view.RxView.clicks(holder.layContainer).subscribe {
            // Nothing happens on tap until setOnItemClickListener has been called, because the
            // listener is nullable.
            itemClickListener?.call(items[position].name)
        }
    }

    fun setItems(data: List<SchoolMajor>) {
        items.replace(data)
        // No finer change range is reported, so every visible row is rebound.
        notifyDataSetChanged()
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(onItemClickListener: ActionCallback<String>) {
        this.itemClickListener = onItemClickListener
    }

    class SchoolMajorHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layContainer: ViewGroup = itemView.findViewById(R.id.lay_container)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvInfo: TextView = itemView.findViewById(R.id.tv_info)
    }
}
