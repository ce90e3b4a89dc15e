/*
 * Builds a list page inside lay_container from a refresh layout, recycler view and adapter made by
 * the subclass, plus an optional empty view described by getEmptyViewRes. The first load runs from
 * initView, or, when isLoadOnVisible is true, from BaseFragment's startLoad through loadContent.
 * Later loads go through loadData and updateList, using pull-to-refresh when a refresh layout
 * exists and the recycler's own refresh otherwise.
 */
package com.weltatix.jike.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.weltatix.jike.core.util.SystemUtil;
import com.weltatix.jike.helper.StatusBarUtils;
import com.weltatix.jike.ui.adapter.BaseListAdapter;
import com.weltatix.jike.view.LoadMoreRecyclerView;
import com.weltatix.jike.view.widget.refresh.RefreshTarget;

import io.belvinor.android.sdk.attr.DimensionKt;
import io.belvinor.jellow.R;

public abstract class RgListFragment<RefreshLayout extends RefreshTarget> extends BaseFragment {

    @BindView(R.id.lay_container)
    protected ViewGroup mContainer;

    /**
     * May be null; the recycler view then goes straight into the container and pull-to-refresh is
     * not used.
     */
    protected RefreshLayout refreshLayout;

    @Override
    public void initView(View view) {
        // All three are created before the empty view is attached, since adapter.setEmptyView
        // needs the adapter.
        refreshLayout = createRefreshLayout();
        recyclerView = createRecyclerView();
        adapter = createAdapter();

        // Serves only as the parent for inflating the empty view, so its layout params come out as
        // margin params; the frame itself is not added anywhere here.
        FrameLayout emptyContainer = new FrameLayout(getRgActivity());
        View emptyView = createEmptyView(emptyContainer);
        if (emptyView != null) {
            // The same margin goes above and below; the default is 80 passed through
            // DimensionKt.dip.
            int topMargin = getTopMargin();
            if (topMargin > 0) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) emptyView.getLayoutParams();
                params.topMargin = topMargin;
                params.bottomMargin = topMargin;
                emptyView.requestLayout();
            }
            adapter.setEmptyView(emptyView);
        }

        ((androidx.recyclerview.widget.RecyclerView) recyclerView).setAdapter(adapter);
        if (refreshLayout != null) {
            refreshLayout.setRecyclerView(recyclerView);
            mContainer.addView((View) refreshLayout);
        } else {
            mContainer.addView(recyclerView);
        }

        // Loads now unless the first load waits for visibility, in which case
        // BaseFragment.startLoad calls loadContent.
        if (!isLoadOnVisible()) {
            loadContent();
        }

        if (shouldAdjustPadding()) {
            StatusBarUtils.setContentTopMargin(mContainer);
        }
    }

    protected boolean isLoadMoreEnabled() {
        return true;
    }

    protected abstract BaseListAdapter createAdapter();

    /**
     * Returns null when getEmptyViewRes does; the array is applied only with exactly two entries,
     * and an entry of 0 or less hides its part. Example: {0, titleRes} hides the image and shows
     * only the title.
     */
    protected View createEmptyView(FrameLayout container) {
        int[] res = getEmptyViewRes();
        if (res == null) {
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.layout_empty_view, container, false);
        ImageView ivPic = (ImageView) SystemUtil.findCachedView(view, R.id.iv_pic);
        TextView tvTitle = (TextView) SystemUtil.findCachedView(view, R.id.tv_title);
        if (res.length == 2) {
            int picRes = res[0];
            int titleRes = res[1];

            ivPic.setVisibility(picRes > 0 ? View.VISIBLE : View.GONE);
            if (picRes > 0) {
                ivPic.setImageResource(res[0]);
            }

            tvTitle.setVisibility(titleRes > 0 ? View.VISIBLE : View.GONE);
            if (titleRes > 0) {
                tvTitle.setText(titleRes);
            }
        }
        return view;
    }

    // {image resource, title string resource}
    protected int[] getEmptyViewRes() {
        return null;
    }

    protected boolean isEmptyViewHidden() {
        return false;
    }

    protected int getTopMargin() {
        return DimensionKt.dip(asBaseFragment(), 80);
    }

    protected boolean shouldAdjustPadding() {
        return true;
    }

    protected abstract RefreshLayout createRefreshLayout();

    @Override
    protected void loadData() {
        // Skips until the visibility-driven first load has run, so no load can come before it.
        if (isLoadOnVisible() && !isLoaded()) {
            return;
        }

        // By default refreshToTop is true, so a refresh layout shows pull-to-refresh;
        // isRefreshOnly returning true uses the recycler's refresh instead.
        updateList(!isRefreshOnly(), true);
    }

    protected void reloadList(boolean refreshToTop) {
        updateList(refreshToTop, true);
    }

    protected void updateList(boolean refreshToTop, boolean checkAfterLoad) {
        if (!isFragmentAdded()) {
            return;
        }

        if (refreshLayout != null) {
            // Takes the recycler view the refresh layout holds, keeping the field in step with it.
            recyclerView = refreshLayout.getRecyclerView();
        }

        boolean pullToRefresh = refreshToTop && refreshLayout != null;
        if (recyclerView != null) {
            if (checkAfterLoad) {
                recyclerView.resetAfterLoad(true);
            }
            if (pullToRefresh) {
                refreshLayout.startRefresh();
            } else {
                recyclerView.refresh();
            }
        }
    }

    protected boolean isRefreshOnly() {
        return false;
    }

    @Override
    protected void loadContent() {
        if (isEmptyViewHidden()) {
            return;
        }

        // Needs recyclerView already set by initView; with load-more off and no refresh layout,
        // nothing starts.
        if (isLoadMoreEnabled()) {
            recyclerView.refresh();
        } else if (refreshLayout != null) {
            refreshLayout.startRefresh();
        }
    }

    protected abstract LoadMoreRecyclerView createRecyclerView();

    public LoadMoreRecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_container;
    }
}
