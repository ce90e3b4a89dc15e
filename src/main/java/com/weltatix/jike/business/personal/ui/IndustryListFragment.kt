/*
 * Shows a fixed list of industries passed in by the caller, with no paging and no refresh. Its
 * recycler view returns an empty observable for every page, no refresh layout is created, and its
 * adapter is an IndustryAdapter. showIndustries clears the adapter's selected industry, may add a
 * header naming the current choice, and then replaces the rows. showNoneOption instead adds a
 * header whose tap submits an empty list to the host activity, so the host must be an
 * IndustryChooserActivity.
 */
package com.weltatix.jike.business.personal.ui

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.user.Industry
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.ui.fragment.RgListFragment
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.widget.refresh.RefreshTarget
import io.belvinor.jellow.R
import io.reactivex.Observable

class IndustryListFragment : RgListFragment<RefreshTarget<*>>() {

    override fun createRecyclerView(): LoadMoreRecyclerView<*> {
        recyclerView = object : LoadMoreRecyclerView<Industry>(rgActivity) {

            override fun requestPageAt(page: Int): Observable<List<Industry>> {
                return Observable.empty()
            }

            override val isLoadMoreEnabled: Boolean
                get() = false
        }
        return recyclerView
    }

    override fun createAdapter(): BaseListAdapter<*, *> {
        adapter = IndustryAdapter()
        return adapter
    }

    override fun createRefreshLayout(): RefreshTarget<*>? {
        return null
    }

    fun showIndustries(industryList: List<Industry>, headerText: String? = null) {
        (adapter as IndustryAdapter).setIndustry(null)
        showSelectedHeader(headerText)
        adapter.replaceData(industryList)
    }

    private var header: View? = null

    @SuppressLint("SetTextI18n")
    private fun showSelectedHeader(headerText: String?) {
        // The selection header is inflated only once and reused on later calls.
        if (header == null) {
            header = ViewUtils.inflate(rgActivity, R.layout.layout_industry_header)
        }

        header?.let {
            // When the text is null or empty, no header is set, although the view may already have
            // been inflated.
            if (!headerText.isNullOrEmpty()) {
                val tvIndustry = it as TextView
                tvIndustry.text = "你已经选择「${headerText}」"
                adapter.setHeader { IndustryViewHolder(it, adapter as IndustryAdapter) }
            }
        }
    }

    fun showNoneOption() {
        // A new view is inflated on every call, unlike the cached selection header.
        val view = ViewUtils.inflate(rgActivity, R.layout.layout_industry_none)
        RxView.clicks(view.findViewById(R.id.lay_none))
                .bindLifecycle(fragment())
                .subscribe {
                    (rgActivity as IndustryChooserActivity).submitIndustries(emptyList())
                }

        adapter.setHeader { IndustryViewHolder(view, adapter as IndustryAdapter) }

    }

    /** The pages sit in the chooser's pager, below its own toolbar: no top margin (nor margin params). */
    override fun shouldAdjustPadding(): Boolean = false

    override fun getPageName() = "EDIT_INDUSTRY"
}
