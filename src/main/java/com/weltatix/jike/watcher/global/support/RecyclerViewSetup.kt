/*
 * Gives a RecyclerView one standard setup: a vertical linear layout, default item animations, and
 * a divider between rows drawn in the app's white color. addItemDecoration appends, so calling
 * this twice on the same view stacks a second divider decoration.
 */
package com.weltatix.jike.watcher.global.support

import android.graphics.drawable.ColorDrawable
import android.widget.LinearLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.belvinor.jellow.R
import io.belvinor.android.sdk.attr.color

object RecyclerViewSetup {
    @JvmStatic
    fun setupRecyclerView(recyclerView: RecyclerView) {
        // Replaces any layout manager already set on the view.
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.addItemDecoration(
            DividerItemDecoration(recyclerView.context, LinearLayout.VERTICAL)
                .apply {
                    // 设置分隔线的颜色
                    setDrawable(ColorDrawable(recyclerView.context.color(R.color.white)))
                }
        )
    }
}
