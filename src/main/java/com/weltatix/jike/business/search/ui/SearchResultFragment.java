/*
 * A list page that shows the results for one search tab, built with the static withArguments from
 * a SearchParam that handleIntent reads back. In initView it creates a SearchResultController,
 * which then supplies the recycler view, adapter and empty view that the base list fragment asks
 * for. Searches reach the controller only while the fragment is added and the controller exists,
 * so a page whose view is not set up yet drops them. Clearing and view teardown are also handed to
 * the controller.
 */
package com.weltatix.jike.business.search.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.weltatix.jike.business.search.model.SearchParam;
import com.weltatix.jike.ui.adapter.BaseListAdapter;
import com.weltatix.jike.ui.fragment.RgListFragment;
import com.weltatix.jike.view.LoadMoreRecyclerView;
import com.weltatix.jike.view.widget.refresh.RefreshTarget;

import kotlin.jvm.functions.Function0;

public class SearchResultFragment extends RgListFragment implements SearchHost {

    protected SearchParam searchOption;
    private SearchResultController presenter;
    private Function0 pendingAction;

    public static SearchResultFragment withArguments(SearchParam searchParam) {
        Bundle args = new Bundle();
        // The key must match the one readArguments reads back.
        args.putParcelable("searchOption", searchParam);
        SearchResultFragment fragment = new SearchResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void readArguments(Bundle bundle) {
        searchOption = bundle.getParcelable("searchOption");
    }

    @Override
    public void handleIntent(Intent intent) {
        // This is the inherited overload taking a callback, not the static factory; it passes the
        // arguments Bundle to readArguments.
        withArguments(this::readArguments);
    }

    @Override
    public void initView(View view) {
        assert null != searchOption;

        // Created before super.initView so that createRecyclerView, createAdapter and
        // createEmptyView can use it whenever the base setup calls them; each reads it through
        // getPresenter, which asserts it is set.
        presenter = new SearchResultController(this, searchOption);
        super.initView(view);

        presenter.setupResultView();
        // Runs at most once, after the result view is set up, and is cleared so a later initView
        // does not repeat it.
        if (null != pendingAction) {
            pendingAction.invoke();
            pendingAction = null;
        }
    }

    @Override
    protected RefreshTarget createRefreshLayout() {
        return null;
    }

    @Override
    protected boolean shouldAdjustPadding() {
        return false;
    }

    @Override
    protected boolean isRefreshOnly() {
        return true;
    }

    @Override
    protected boolean shouldUseActivityPageName() {
        return true;
    }

    @Override
    protected boolean isPageTrackingEnabled() {
        return false;
    }

    @Override
    protected LoadMoreRecyclerView createRecyclerView() {
        return getPresenter().createResultView();
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return getPresenter().createAdapter();
    }

    @Override
    protected boolean isEmptyViewHidden() {
        return true;
    }

    @Override
    protected View createEmptyView(FrameLayout parent) {
        return getPresenter().createEmptyView(parent);
    }

    private SearchResultController getPresenter() {
        assert null != presenter;
        return presenter;
    }

    void search(String keyword, boolean withEmpty) {
        // Silently ignored before the view exists; SearchTabPresenter checks getView and forgets
        // the tab's keyword, so that tab is searched again later.
        if (isFragmentAdded() && null != presenter) {
            presenter.search(keyword, withEmpty);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != presenter) {
            presenter.reset();
        }
    }

    void clearResult() {
        if (null != presenter) {
            // Both steps are skipped when initView has not run yet.
            presenter.releasePendingRecord();
            presenter.hideResultView();
        }
    }

    String getKeyword() {
        assert null != searchOption;
        // Returns the label of this page's tab from its SearchParam, not the text last searched.
        return searchOption.tab.label;
    }

    @Override
    public String getPageName() {
        // Falls back to the base page name until the arguments have been read.
        return null == searchOption ? super.getPageName() : searchOption.getAnalyticsName();
    }

}
