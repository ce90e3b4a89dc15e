/*
 * Shows the posts around one POI in a pull-to-refresh list, under a header and a title bar that
 * switches between titles. setupContent builds the list, adapter, header, refresh layout and
 * floating create button, then calls refresh. On the first page, fetch also loads the POI for the
 * header and title, and a placeholder entry is offered to the first page of posts. The scroll
 * position chooses which title is shown. On first use, location permission is requested once and
 * the request is recorded in the store.
 */
package com.weltatix.jike.business.lbs.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.jakewharton.rxbinding2.view.RxView;
import com.weltatix.jike.business.feed.ui.PersonalUpdateFeedAdapter;
import com.weltatix.jike.business.feed.ui.card.CompositeCardViewHolder;
import com.weltatix.jike.business.lbs.coordinate.PoiAroundPlaceholderPost;
import com.weltatix.jike.business.lbs.ui.widget.ChangeableTitleActionBarLayout;
import com.weltatix.jike.business.personalupdate.create.SendingPostManager;
import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.core.util.PermissionUtil;
import com.weltatix.jike.core.util.ResUtil;
import com.weltatix.jike.data.server.meta.Poi;
import com.weltatix.jike.data.server.meta.type.message.OriginalPost;
import com.weltatix.jike.data.server.response.PoiOriginalPostResponse;
import com.weltatix.jike.helper.DialogUtil;
import com.weltatix.jike.helper.StatusBarUtils;
import com.weltatix.jike.model.api.LocationApi;
import com.weltatix.jike.model.api.PostApi;
import com.weltatix.jike.ui.activity.RgGenericActivity;
import com.weltatix.jike.view.LoadMoreRecyclerView;
import com.weltatix.jike.view.widget.loadmore.ListWidget;
import com.weltatix.jike.view.widget.loadmore.LoadMoreFactory;
import com.weltatix.jike.view.widget.refresh.PullRefreshLayout;
import com.weltatix.jike.widget.view.ViewDecorator;

import io.belvinor.jellow.R;
import io.reactivex.Observable;

import kotlin.Unit;

public class PoiAroundOriginalPostsActivity extends RgGenericActivity<OriginalPost> {

    /**
     * The header name counts as scrolled away once the offset passes the list padding plus the
     * name text size. For example, 15 px plus 18 px gives 33 px.
     */
    private static final int headerScrollThreshold = ResUtil.getDimensionPixelSize(R.dimen.jike_list_common_padding) + ResUtil.getDimensionPixelSize(R.dimen.poi_around_header_name_text_size);
    private String poiId;
    private PoiAroundHeaderPresenter headerPresenter;
    private ChangeableTitleActionBarLayout titleBar;
    @BindView(R.id.lay_container)
    ViewGroup mLayContainer;

    @Override
    public boolean checkIntent(Intent intent) {
        // poiId comes from the id extra. An empty or missing value makes checkIntent return false.
        poiId = intent.getStringExtra("id");
        return !TextUtils.isEmpty(poiId);
    }

    private void onToolbarClick(View view) {
        onToolbarTap(null);
    }

    @Override
    protected void setupToolbar(Toolbar toolbar) {
        // Taps anywhere on the toolbar go to onToolbarTap with no view argument.
        toolbar.setOnClickListener(this::onToolbarClick);
        //padding top as status bar
        StatusBarUtils.padToolbar(toolbar);
        //clear the toolbar's content insets
        toolbar.setContentInsetsAbsolute(0, 0);

        // The custom title bar fills the toolbar and starts with the first text. The second text
        // is set later, once the POI loads.
        this.titleBar = new ChangeableTitleActionBarLayout(this);
        titleBar.setFirstText("附近");
        toolbar.addView(this.titleBar, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT));
        // Back clicks are tied to the activity lifecycle, so the subscription ends with the
        // activity.
        titleBar.backClicks().as(this.<Object>bindLifecycle()).subscribe(this::onTitleClick);
    }

    private void onTitleClick(Object o) {
        onBackPressed();
    }

    @Override
    public void setupContent() {
        super.setupContent();

        this.listView = LoadMoreFactory.create(new ListWidget<OriginalPost>(this) {

            private boolean placeholderAdded;

            // fetch is called with a null lastId for the first page and on every refresh, so
            // header loading and the placeholder reset happen only then.
            @Override
            protected Observable<PoiOriginalPostResponse> fetch(Object lastId) {
                if (lastId == null) {
                    // The POI request runs alongside the post request. Its errors are swallowed,
                    // so a failed POI load leaves the header unfilled without breaking the list.
                    LocationApi.getPoi(poiId)
                            .as(PoiAroundOriginalPostsActivity.this.<Poi>bindLifecycle())
                            .subscribe(poi -> onPoiLoaded(poi), throwable -> { });
                    // Resetting the flag lets a refreshed first page receive a new placeholder.
                    placeholderAdded = false;
                }

                return PostApi.getPoiPosts(poiId, lastId)
                        .doOnNext(response -> onPostsLoaded(response));
            }

            private void onPoiLoaded(Poi poi) {
                headerPresenter.bind(poi);
                titleBar.setSecondText(poi.name);
            }

            private void onPostsLoaded(PoiOriginalPostResponse response) {
                //添加占位消息
                if (response.updateList(this.placeholderAdded ? null : new PoiAroundPlaceholderPost())) {
                    this.placeholderAdded = true;
                }
            }
        });


        listView.addScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The title is recomputed on every scroll step.
                updateTitleVisibility(listView);
            }
        });

        pageNavigator = new PersonalUpdateFeedAdapter();
        // Inflates the header with listView as the parent and registers it on pageNavigator. It
        // must therefore run after both exist and before refresh, because onPoiLoaded uses
        // headerPresenter.
        applyNightMode();

        listView.setAdapter(pageNavigator);

        PullRefreshLayout refreshLayout = new PullRefreshLayout<>(this);
        refreshLayout.setRecyclerView(listView);
        // The refresh layout wraps listView, and the container holds it below the floating button
        // added next.
        mLayContainer.addView(refreshLayout);
        addCreatePostFab();

        // This first refresh triggers fetch with a null lastId, which starts both the POI request
        // and the post request.
        listView.refresh();

        //如果之前没有授权过地图权限，弹窗引导用户打开设置授权。
        boolean requestedPermission = ServiceHub.getStoreService().getOrDefault("requested_location_permission_in_poi_around", false);
        if (!requestedPermission) {
            ServiceHub.getStoreService().put("requested_location_permission_in_poi_around", true);
            ServiceHub.getPermissionService()
                    .request(this,
                            this::openLocationSettings,
                            PermissionUtil.locationPermissions)
                    .as(this.<Boolean>bindLifecycle())
                    .subscribe();
        }
    }

    private Unit openLocationSettings() {
        DialogUtil.showLocationPermissionGuide(PoiAroundOriginalPostsActivity.this, getCurrentPageName());
        return Unit.INSTANCE;
    }

    private void updateTitleVisibility(LoadMoreRecyclerView rv) {
        boolean showSecondTitle = false;
        int firstVisible = rv.getLinearLayoutManager().findFirstVisibleItemPosition();
        int offset = rv.computeVerticalScrollOffset();
        // The second title is shown when any item other than the header is first, or when the
        // header has scrolled past the threshold. For example, first position 0 with offset 40
        // against a threshold of 33 shows the second title, while offset 20 shows the first title.
        if (firstVisible != 0 || offset > headerScrollThreshold) {
            showSecondTitle = true;
        }

        if (showSecondTitle) {
            titleBar.showSecondTitle(true);
        } else {
            titleBar.showFirstTitle(true);
        }
    }

    private void applyNightMode() {
        View header = LayoutInflater.from(this).inflate(R.layout.header_poi_around, listView, false);
        this.headerPresenter = new PoiAroundHeaderPresenter(header);
        pageNavigator.setHeader(() -> new CompositeCardViewHolder(header, pageNavigator));
    }

    private void addCreatePostFab() {
        ImageView fabCreatePost = new ImageView(this);
        fabCreatePost.setImageResource(R.drawable.ic_personaltab_activity_post_messages_big);

        int fabSize = ResUtil.getDimensionPixelSize(R.dimen.fab_create_original_post_size);
        int margin = ResUtil.getDimensionPixelSize(R.dimen.jike_list_margin_15);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                fabSize,
                fabSize
        );

        // Pins the button to the container's bottom right, with equal margins on all sides.
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.setMargins(margin, margin, margin, margin);

        mLayContainer.addView(fabCreatePost, params);

        ViewDecorator.newShadow()
                .cornerRadius(Float.MAX_VALUE)
                .offsetX(1.0F)
                .offsetY(1.0F)
                .applyTo(fabCreatePost);

        // Clicks open the new-post editor and stop with the activity lifecycle.
        RxView.clicks(fabCreatePost).as(this.<Object>bindLifecycle()).subscribe(this::openCreatePost);
    }

    private void openCreatePost(Object o) {
        SendingPostManager.openNewEditor(this);
    }

    @Override
    protected void initStatusBarState() {
        super.initStatusBarState();
        // The container gets a top margin for the status bar, so the list and button do not sit
        // under it.
        StatusBarUtils.setContentTopMargin(mLayContainer);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_container_with_action_bar;
    }

    @Override
    public String getPageName() {
        return "POI_DETAIL";
    }
}
