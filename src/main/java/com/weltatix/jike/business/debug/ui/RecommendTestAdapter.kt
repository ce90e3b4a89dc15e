/*
 * List adapter for recommendation A/B test entries. It shows a notice row built in code as the
 * header, and inflates each item from list_item_recommend_test into a RecommendTestViewHolder.
 */
package com.weltatix.jike.business.debug.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.weltatix.jike.core.scaffold.adapter.BaseViewHolder
import com.weltatix.jike.data.server.meta.RecommendTestExperiment
import com.weltatix.jike.ui.adapter.BaseListAdapter
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

class RecommendTestAdapter(context: Context) : BaseListAdapter<RecommendTestViewHolder, RecommendTestExperiment.RecommendTest>(RecommendTestViewHolder::class.java) {

    /**
     * The header TextView is built once, full width with 15dp padding on every side; the setHeader
     * lambda wraps this same view instance each time it runs.
     */
    init {
        val view = TextView(context).apply {
            text = "此设置字段将作为推荐接口AB测试使用，退出应用后失效"
            val padding = context.dip(15)
            setPadding(padding, padding, padding, padding)
            setBackgroundColor(context.color(R.color.jike_background_white))
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        setHeader { RecommendTestViewHolder(view, this) }
    }

    /**
     * Item rows come from createPlaceholderHolder, which inflates without attaching so the
     * RecyclerView can add the view itself.
     */
    override fun createItemHolder(parent: ViewGroup): RecommendTestViewHolder {
        return createPlaceholderHolder(parent)
    }

    protected fun createPlaceholderHolder(parent: ViewGroup): RecommendTestViewHolder {
        return RecommendTestViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_recommend_test, parent, false), this)
    }
}
