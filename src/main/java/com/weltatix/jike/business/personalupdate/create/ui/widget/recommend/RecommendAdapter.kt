/*
 * Shows a list of strings as recommend rows; each holder reports its clicked position through
 * clickCallback, so the caller maps that position back to its own data. updateData replaces the
 * contents of items and redraws every row.
 */
package com.weltatix.jike.business.personalupdate.create.ui.widget.recommend

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.core.util.ViewUtils
import io.belvinor.android.sdk.collection.replace
import io.belvinor.jellow.R

class RecommendAdapter(private val clickCallback: (Int) -> Unit) :
    RecyclerView.Adapter<RecommendViewHolder>() {

    private val items = mutableListOf<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendViewHolder {
        return ViewUtils.inflate(parent.context, R.layout.list_item_create_post_recommend, parent)
            .let { RecommendViewHolder(it, clickCallback) }
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecommendViewHolder, position: Int) {
        holder.bindText(items[position])
    }

    fun updateData(data: List<String>) {
        items.replace(data)
        notifyDataSetChanged()
    }
}
