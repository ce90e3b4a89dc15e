/*
 * Base for the search start pages. It binds layContainer from layout_container and reads the
 * SearchParam that subclasses use as searchOption from the arguments.
 */
package com.weltatix.jike.business.search.ui.startpage

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import butterknife.BindView
import com.weltatix.jike.business.search.model.SearchParam
import com.weltatix.jike.core.function.ActionCallback
import com.weltatix.jike.ui.fragment.BaseFragment
import io.belvinor.jellow.R

/**
 *
 * 搜索 start page, e.g., 搜索记录，默认页面
 *
 */
abstract class SearchStartPageFragment : BaseFragment() {

    @BindView(R.id.lay_container)
    lateinit var layContainer: ViewGroup

    protected lateinit var searchOption: SearchParam

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
        withArguments(ActionCallback {
            val bundle: Bundle = it as Bundle
            // The arguments must carry a SearchParam under "searchOption", because a missing one
            // throws at !! and searchOption stays unset until this runs.
            searchOption = bundle.getParcelable("searchOption")!!
        })
    }

    override fun getLayoutRes() = R.layout.layout_container
}
