/*
 * Feeds a RecommendAdapter and scrolls to the top for non-empty data; any other adapter, or none,
 * leaves the view untouched.
 */
package com.weltatix.jike.business.personalupdate.create.ui.widget.recommend

import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.replaceData(dataList: List<String>) {
    val adapter = adapter as? RecommendAdapter ?: return
    adapter.updateData(dataList)
    if (dataList.isNotEmpty()) {
        scrollToPosition(0)
    }
}
