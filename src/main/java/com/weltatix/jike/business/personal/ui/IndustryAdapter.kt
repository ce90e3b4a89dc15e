/*
 * A list adapter for industry rows that also holds one selected Industry, kept in a private field
 * and set or read only through setIndustry and getIndustry. Each view holder is built with a
 * reference to this adapter. Paging is switched off, with loading disabled and a page size of
 * zero, and the header is spaced by a thin divider.
 */
package com.weltatix.jike.business.personal.ui

import android.view.ViewGroup
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.user.Industry
import com.weltatix.jike.ui.adapter.BaseListAdapter
import io.belvinor.jellow.R

class IndustryAdapter : BaseListAdapter<IndustryViewHolder, Industry>(IndustryViewHolder::class.java) {

    private var industry: Industry? = null

    override fun createItemHolder(group: ViewGroup) = createViewHolder(group)

    fun setIndustry(industry: Industry?) {
        this.industry = industry
    }

    fun getIndustry(): Industry? {
        return industry
    }

    protected fun createViewHolder(parent: ViewGroup): IndustryViewHolder {
        val view = ViewUtils.inflate(parent.context, R.layout.list_item_industry, parent)
        return IndustryViewHolder(view, this)
    }

    override fun getHeaderMargin(): Int {
        return ResUtil.getDimensionPixelSize(R.dimen.divider_size_thin)
    }

    override fun isLoadingEnabled() = false

    override fun getPageSize() = 0
}
