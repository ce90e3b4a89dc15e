/*
 * Drives a ViewPager with one SearchResultFragment per tab and keeps the pages' searches in step.
 * It registers on the event bus when constructed, so unregister must be called to detach it.
 * keyword holds the latest search text, and keywordsByTab records the keyword each position was
 * last sent. Direct searches, page selection and SearchTabEvent therefore only rerun a tab whose
 * keyword has changed. clearSearch empties every page and both records, so page changes start no
 * search until the next one.
 */
package com.weltatix.jike.business.search.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.weltatix.jike.business.search.event.SearchTabEvent;
import com.weltatix.jike.business.search.model.SearchParam;
import com.weltatix.jike.global.bus.EventBusHelper;
import com.weltatix.jike.ui.adapter.FragmentTabAdapter;
import com.weltatix.jike.ui.presenter.PagerFragmentPresenter;

import org.greenrobot.eventbus.Subscribe;

/**
 * 搜索结果的 ViewPager，每个 tab 对应一个搜索结果页
 */

public class SearchTabPresenter extends PagerFragmentPresenter<SearchResultFragment> {
    /**
     * Position to last keyword sent; an entry is removed when its fragment had no view, which
     * forces a repeat.
     */
    private SparseArray<String> keywordsByTab = new SparseArray<>();
    private String keyword;
    private SearchParam searchOption;

    SearchTabPresenter(Context context, SearchParam searchParam) {
        super(context);

        EventBusHelper.register(this);
        this.searchOption = searchParam;
    }

    public void unregister() {
        EventBusHelper.unregister(this);
    }

    @Override
    protected void onAdapterReady(FragmentTabAdapter<SearchResultFragment> adapter) {
        // The instance is not kept; only the constructor call with the adapter and param matters
        // here.
        new SearchTabsBuilder(getContext(), adapter, searchOption);
        if (searchOption.withEmpty) {
            tabLayout.setVisibility(View.GONE);
        }
        viewPager.setAdapter(adapter);
        // Keeps every page alive, e.g. 4 tabs give limit 3, so pages keep their results when
        // swiped away; with one tab the limit is 0, which ViewPager raises to 1.
        viewPager.setOffscreenPageLimit(adapter.getCount() - 1);
        setupPageListener();
    }

    @Override
    protected int getDefaultPosition() {
        return searchOption.getTabIndex();
    }

    private void setupPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Shows the current keyword on the newly selected page, with withEmpty true; does
                // nothing before the first search or after clearSearch.
                if (!TextUtils.isEmpty(keyword)) {
                    searchTab(keyword, true, position);
                }
            }
        });
    }

    @Override
    protected void setupTabs() {
        tabLayout.setupWithViewPager(viewPager);
    }

    int getCurrentIndex() {
        // -1 when there is no ViewPager, which clearSearch treats as nothing to clear.
        return getHasViewPager() ? viewPager.getCurrentItem() : -1;
    }

    void search(String keyword, boolean withEmpty, int index) {
        // index must be a valid tab; getTabAt returns null otherwise and the assert fails.
        if (index != tabLayout.getSelectedTabPosition()) {
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            assert null != tab;
            tab.select();
        }
        searchTab(keyword, withEmpty, index);
    }

    private void searchTab(String keyword, boolean withEmpty, int index) {
        this.keyword = keyword;
        // 关键字未变的 tab 不重复搜索
        String lastKeyword = keywordsByTab.get(index);
        // keyword must be non-null. Example: tab 1 last got "cat"; "cat" again does nothing, while
        // "dog" posts a search.
        if (!keyword.equals(lastKeyword)) {
            FragmentTabAdapter<SearchResultFragment> adapter = getAdapter();
            assert null != adapter;
            SearchResultFragment f = adapter.getFragment(index);
            // Posted, so the search runs after the current message, e.g. after the page change now
            // in progress.
            viewPager.post(() -> {
                // A fragment without its view drops the search, so its tab is searched again later.
                if (null == f.getView() && keyword.equals(keywordsByTab.get(index))) {
                    keywordsByTab.remove(index);
                }
                applySearch(f, keyword, withEmpty);
            });
        }
        // Recorded at once, before the posted search runs, so an immediate repeat is skipped; the
        // posted check may later undo this.
        keywordsByTab.put(index, this.keyword);
    }

    private static void applySearch(SearchResultFragment f, String keyword, boolean withEmpty) {
        f.search(keyword, withEmpty);
    }

    /**
     * Returns false without an adapter or a valid current index; otherwise clears every page, not
     * just the visible one.
     */
    boolean clearSearch() {
        FragmentTabAdapter<SearchResultFragment> adapter = getAdapter();
        if (null == adapter
                || getCurrentIndex() < 0
                || getCurrentIndex() >= adapter.getCount()) {
            return false;
        }

        // clear all tabs
        for (int i = 0; i < adapter.getCount(); ++i) {
            SearchResultFragment f = adapter.getFragment(i);
            f.clearResult();
        }

        this.keyword = null;
        // Forgetting every tab's keyword makes the next search run again on all of them, even with
        // the same text.
        keywordsByTab.clear();
        return true;
    }

    /**
     * Type key of the tab now shown (the suggestions' fallback entry is built for it).
     */
    String getCurrentSearchPageType() {
        SearchResultFragment f = getCurrentFragment();
        // Uses the presenter's own param when there is no current page or it has not read its
        // arguments.
        return null == f || null == f.searchOption ? searchOption.getTypeKey() : f.searchOption.getTypeKey();
    }

    public String getCurrentKeyword() {
        FragmentTabAdapter<SearchResultFragment> adapter = getAdapter();
        assert null != adapter;
        // Gives the current page's tab label via getKeyword, not the stored keyword.
        return adapter.getFragment(getCurrentPosition()).getKeyword();
    }


    @Subscribe
    public void onEvent(SearchTabEvent event) {
        // Selects the event's tab and reruns the current keyword there; ignored when nothing has
        // been searched.
        if (!TextUtils.isEmpty(keyword)) {
            search(keyword, true, event.position);
        }
    }
}
