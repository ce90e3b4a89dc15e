/*
 * Lets the user pick a point of interest and returns it to the caller. With an empty query the
 * list shows nearby places; typing switches to a paged search, and each query change reloads from
 * the first page. The first page gets a "none" entry and the current choice placed on top, and
 * tapping a row calls choosePoi, which finishes with the result. The theme and the initial choice
 * come from intent extras read in checkIntent.
 */
package com.weltatix.jike.business.lbs.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.core.contract.PageTrack;
import com.weltatix.jike.core.util.DisplayUtil;
import com.weltatix.jike.core.util.ResUtil;
import com.weltatix.jike.data.server.meta.Poi;
import com.weltatix.jike.data.server.response.PoiListResponse;
import com.weltatix.jike.model.api.LocationApi;
import com.weltatix.jike.ui.activity.RgGenericActivity;
import com.weltatix.jike.view.widget.SearchActionBarLayout;
import com.weltatix.jike.view.widget.loadmore.ListWidget;
import com.weltatix.jike.view.widget.loadmore.LoadMoreFactory;

import io.belvinor.jellow.R;
import io.reactivex.Observable;

import kotlin.Pair;

public class SearchPoiActivity extends RgGenericActivity<Poi> {

    @BindView(R.id.lay_root)
    View mLayRoot;
    @BindView(R.id.lay_container)
    ViewGroup mLayContainer;
    @BindView(R.id.lay_search_action_bar)
    SearchActionBarLayout mLaySearchActionBar;

    /**
     * Null or empty means nearby mode; set by applyQuery and read on every fetch.
     */
    private String searchQuery;
    /**
     * The caller's current choice, which is marked chosen and shown second on the first page.
     */
    private Poi chosenPoi;
    private boolean darkTheme = false;

    @Override
    public int getThemeResId() {
        // darkTheme stays false until checkIntent reads the extra, so the dark style applies only
        // when this runs after checkIntent.
        return darkTheme ? R.style.SearchPoiTheme_DarkTheme : super.getThemeResId();
    }

    @Override
    public String getPageName() {
        return "CHOOSE_POI";
    }

    @Override
    public boolean checkIntent(Intent intent) {
        // This reads the same "lbsPoi" key that choosePoi writes, so a caller can pass a returned
        // result back in as the current choice.
        chosenPoi = intent.getParcelableExtra("lbsPoi");
        darkTheme = intent.getBooleanExtra("dark_theme", false);
        return super.checkIntent(intent);
    }

    @Override
    public void setupContent() {
        super.setupContent();
        listView = LoadMoreFactory.create(new ListWidget<Poi>(this) {

            @Override
            protected Boolean canLoadMore() {
                // Only search results page; the nearby list comes as a single page.
                return applyNightMode();
            }

            @Override
            protected Observable<PoiListResponse> fetch(Object record) {
                // A null record marks a first-page request; later pages pass the record on to
                // searchPois.
                boolean isFirst = record == null;
                if (isFirst) {
                    mLaySearchActionBar.setSearching(true);
                }
                // doFinally clears the searching indicator on completion, error or disposal,
                // including later pages where it was never set.
                return (applyNightMode() ? LocationApi.searchPois(searchQuery, record) : LocationApi.getNearbyPois())
                        .doOnNext(response -> {
                            // On the first page, put the "none" entry and the current choice on top
                            if (isFirst && !response.data.isEmpty()) {
                                // Poi.NONE is a shared static instance, so its flag is reset on
                                // each first page. Example: results [A, B] with chosen C become
                                // [NONE, C, A, B] with only C marked; with no choice they become
                                // [NONE, A, B] with NONE marked. An empty first page gets neither
                                // entry, so the list stays empty.
                                Poi.NONE.chosen = chosenPoi == null;
                                response.data.add(0, Poi.NONE);
                                if (chosenPoi != null) {
                                    chosenPoi.chosen = true;
                                    response.data.add(1, chosenPoi);
                                }
                            }
                        })
                        .doFinally(() -> mLaySearchActionBar.setSearching(false));
            }
        });
        pageNavigator = new SearchPoiAdapter();
        // The view is inflated against listView only for its layout params and is not attached; it
        // is handed to the adapter as the empty view.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_no_result, listView, false);
        if (darkTheme) {
            emptyView.setBackgroundResource(R.color.black);
        }
        pageNavigator.setEmptyView(emptyView);
        listView.setAdapter(pageNavigator);
        mLayContainer.addView(listView);

        mLaySearchActionBar.setQueryHint(ResUtil.getString(R.string.poi_search_hint));
        // Each emitted query change goes through previewQuery, and the subscription is bound to
        // the activity lifecycle.
        mLaySearchActionBar.observeQuery()
                .doOnNext(this::previewQuery)
                .as(this.<String>bindLifecycle())
                .subscribe();
        mLaySearchActionBar.setOnQuerySubmitListener(this::submitQuery);
        mLaySearchActionBar.setOnBackClickListener(this::onToolbarClick);
        listView.refresh();
    }

    private void previewQuery(String query) {
        applyQuery(query, false);
    }

    private void submitQuery(String query) {
        applyQuery(query, true);
    }

    private void onToolbarClick(View view) {
        onBackPressed();
    }

    /**
     * Typing and submitting both store the query, reload from the first page and jump to the top;
     * only a submit also clears the search bar's focus.
     */
    private void applyQuery(String query, boolean submit) {
        searchQuery = query;
        listView.refresh();
        listView.scrollToPosition(0);
        if (submit) {
            mLaySearchActionBar.clearFocus();
        }
    }

    /**
     * True for a non-empty query; this selects search over nearby and turns paging on.
     */
    private boolean applyNightMode() {
        return !TextUtils.isEmpty(searchQuery);
    }

    public void choosePoi(Poi data) {
        // Logs a "choose_poi" event with the POI name, then returns the POI under "lbsPoi" with
        // RESULT_OK.
        ServiceHub.getStatService().track(PageTrack.of("choose_poi", getCurrentPageName())
                .addParam(new Pair<>("poi_name", data.name)));
        setResult(RESULT_OK, new Intent().putExtra("lbsPoi", data));
        finish();
    }

    @Override
    protected void initStatusBarState() {
        super.initStatusBarState();
        mLayRoot.setPadding(0, DisplayUtil.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search_poi;
    }
}
