/*
 * Shows the drawer menu layout as a standalone page, with its title and night row hidden. The menu
 * itself is handled by a HomeMenuLayoutPresenter, which is created in initView and released in
 * onDestroy.
 */
package com.weltatix.jike.business.login.ui

import android.os.Bundle
import android.view.View
import butterknife.BindView
import com.weltatix.jike.business.main.ui.HomeMenuLayoutPresenter
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.ui.fragment.BaseFragment
import io.belvinor.jellow.R

class MenuFragment : BaseFragment() {

    @BindView(R.id.lay_night)
    lateinit var layNight: View
    @BindView(R.id.tvTitle)
    lateinit var tvTitle: View

    private lateinit var menuLayoutPresenter: HomeMenuLayoutPresenter

    override fun getSecondaryPageName(): String {
        return "更多"
    }

    override fun initView(view: View) {
        tvTitle.visibility = View.GONE
        layNight.visibility = View.GONE
        // onDestroy reads this lateinit field, so it relies on initView having run first;
        // otherwise the access throws UninitializedPropertyAccessException.
        menuLayoutPresenter = HomeMenuLayoutPresenter(view)
    }

    override fun getLayoutRes(): Int {
        return R.layout.layout_drawer_content
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The top margin is applied only after the base class has finished its onViewCreated work
        // on the same view.
        StatusBarUtils.setContentTopMargin(view)
    }

    override fun onDestroy() {
        super.onDestroy()
        menuLayoutPresenter.release()
    }
}
