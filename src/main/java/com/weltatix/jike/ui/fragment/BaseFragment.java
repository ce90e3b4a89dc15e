/*
 * Base for the app's fragments: it inflates and binds the view, then works out when the page
 * counts as loaded and visible. Lifecycle callbacks, setParentVisible and setLoadAllowed all feed
 * updateLoadState and refreshVisibility. updateLoadState runs a one-time startLoad once the
 * fragment is started, allowed to load and visible. refreshVisibility reports each change of
 * started-and-visible to onVisibilityChanged and registers the page tracker. Page names come from
 * the stat service, falling back to the hosting RgGenericActivity.
 */
package com.weltatix.jike.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import butterknife.ButterKnife;

import com.weltatix.jike.core.BaseActivity;
import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.core.contract.Tracker;
import com.weltatix.jike.core.scaffold.adapter.PageSmoothScroller;
import com.weltatix.jike.ui.activity.RgGenericActivity;
import com.weltatix.jike.ui.adapter.BaseListAdapter;
import com.weltatix.jike.ui.page.PageNameProvider;
import com.weltatix.jike.view.LoadMoreRecyclerView;

import io.belvinor.jellow.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public abstract class BaseFragment extends com.weltatix.jike.core.BaseFragment
        implements Tracker.PageTracker, PageNameProvider {

    /**
     * Set by subclasses in initView; once set it receives setVisibleToUser from
     * updateVisibleToUser, and scrollToTop does nothing while it is null.
     */
    protected LoadMoreRecyclerView recyclerView;
    protected BaseListAdapter adapter;
    // parent visible
    protected boolean parentVisible = true;
    /**
     * Kept so onDestroyView can detach the view from its parent; set in onCreateView.
     */
    public View rootView;
    /**
     * True once startLoad has run for the current view; onCreateView resets it so a new view loads
     * again, and refreshVisibility reports nothing while it is false.
     */
    private boolean loaded = false;
    /**
     * Set by setLoadAllowed(false); while true, updateLoadState starts no load.
     */
    private boolean visibilityHidden = false;
    /**
     * True between onStart and onStop.
     */
    private boolean started = false;
    /**
     * Last value passed to onVisibilityChanged, so only changes are reported.
     */
    private boolean visible = false;

    @Override
    public BaseActivity getSearchContainer() {
        return getRgActivity();
    }

    /**
     * Inflates getLayoutRes() without attaching it; the default of 0 throws, so a subclass must
     * override getLayoutRes or this method.
     */
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        int res = getLayoutRes();
        if (res > 0) {
            return inflater.inflate(res, container, false);
        } else {
            throw new IllegalArgumentException("Invalid fragment layout resource");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A bundle without parentVisibleToUser leaves parentVisible true.
        withArguments(this::readParentVisibleArgs);
    }

    private void readParentVisibleArgs(Bundle args) {
        parentVisible = args.getBoolean("parentVisibleToUser", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset so that a recreated view goes through startLoad again.
        loaded = false;
        View view = createView(inflater, container);
        // Bound before onRestoreState and initView so subclasses can use their bound fields there.
        ButterKnife.bind(this, view);
        rootView = view;

        onRestoreState(savedInstanceState);
        initView(view);

        // Acts only when page tracking is disabled: the new view's list then starts as not visible
        // to the user until onVisibilityChanged reports otherwise.
        updateVisibleToUser(false);

        return view;
    }

    /**
     * With page tracking on, the default, the list's visibility flag is left untouched.
     */
    private void updateVisibleToUser(boolean forceVisible) {
        if (!isPageTrackingEnabled()) {
            setListVisibleToUser(forceVisible);
        }
    }

    protected void setListVisibleToUser(boolean forceVisible) {
        if (recyclerView != null) {
            recyclerView.setVisibleToUser(forceVisible);
        }
    }

    protected void onRestoreState(Bundle savedInstanceState) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the view from any parent still holding it; rootView must have been set by
        // onCreateView or this throws NullPointerException.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    public abstract void initView(View view);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the host activity's intent; getRgActivity's cast throws ClassCastException if the
        // host is not an RgGenericActivity.
        handleIntent(getRgActivity().getIntent());
    }

    public void handleIntent(Intent intent) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set first because updateLoadState and refreshVisibility both require it. Example: the
        // first onStart with tracking on runs startLoad, which sets loaded, and then reports
        // visible once; the following refreshVisibility finds no change.
        started = true;
        updateLoadState();
        refreshVisibility();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing started makes refreshVisibility report false if the page was visible; loaded
        // stays true, so a later onStart does not load again.
        started = false;
        refreshVisibility();
    }

    /**
     * With page tracking enabled, the default, this is always true and only started decides;
     * otherwise parent and user visibility decide.
     */
    private boolean isActuallyVisible() {
        return isPageTrackingEnabled() || isUserVisible();
    }

    /**
     * Does nothing before the first load; each switch to visible adds this fragment as a page
     * tracker again.
     */
    private void refreshVisibility() {
        if (!isLoaded()) {
            return;
        }
        boolean visible = isActuallyVisible() && started;
        if (this.visible != visible) {
            this.visible = visible;
            onVisibilityChanged(visible);
            if (visible) {
                ServiceHub.getStatService().addPageTracker(this);
            }
        }
    }

    /**
     * On becoming visible, tags the root view with suppliers of the source and current page names;
     * the suppliers are evaluated when read, so they give the names current at that moment.
     */
    protected void onVisibilityChanged(boolean visible) {
        updateVisibleToUser(visible);
        if (visible) {
            View view = getView();
            if (view == null) {
                return;
            }
            // An existing source tag means this view was already tagged, so later visibility
            // changes skip the tagging.
            if (view.getTag(R.id.source_page_name) != null) {
                return;
            }
            view.setTag(R.id.source_page_name, (Function0<String>) BaseFragment.this::getSourcePageName);
            view.setTag(R.id.current_page_name, (Function0<String>) BaseFragment.this::getCurrentPageName);
        }
    }

    /**
     * Narrows the superclass container by a cast; getSearchContainer returns this same object.
     */
    public final RgGenericActivity getRgActivity() {
        return (RgGenericActivity) super.getSearchContainer();
    }

    /**
     * The default does not run block and returns false.
     */
    public boolean runWhenReady(Function0<Unit> block) {
        return false;
    }

    /**
     * Only isFragmentAdded is checked; visibility is not consulted here.
     */
    public final void loadIfVisible() {
        if (isFragmentAdded()) {
            loadData();
        }
    }

    protected void loadData() {
    }

    public final void refreshIfVisible() {
        if (isFragmentAdded()) {
            refresh();
        }
    }

    public final void dispatchRefresh(PageSmoothScroller.ScrollCallback callback) {
        if (isFragmentAdded()) {
            scrollToTop(callback);
        }
    }

    public void refresh() {
        loadIfVisible();
    }

    /**
     * Starts the recycler's scroll-to-top-and-refresh and then calls onStop(false) on the callback
     * at once, without waiting for the scroll; does nothing when not added or without a recycler
     * view.
     */
    protected void scrollToTop(PageSmoothScroller.ScrollCallback callback) {
        if (isFragmentAdded() && recyclerView != null) {
            recyclerView.scrollToTopAndRefresh();
            if (callback != null) {
                callback.onStop(false);
            }
        }
    }

    @Override
    protected void onUserVisibleChanged(boolean isVisibleToUser) {
        super.onUserVisibleChanged(isVisibleToUser);
        updateVisibility();
    }

    /**
     * Stored before updateVisibility so that isUserVisible reads the new value.
     */
    public void setParentVisible(boolean parentVisible) {
        this.parentVisible = parentVisible;
        updateVisibility();
    }

    private void updateVisibility() {
        updateLoadState();
        refreshVisibility();
    }

    public void setLoadAllowed(boolean allowed) {
        // Allowing loads again starts a pending load at once if the fragment is started and
        // visible; forbidding them does not undo a load already done.
        visibilityHidden = !allowed;
        updateLoadState();
    }

    private void updateLoadState() {
        if (!visibilityHidden && isActuallyVisible() && started) {
            startLoad();
            refreshVisibility();
        }
    }

    @Override
    public boolean isUserVisible() {
        // Both the parent flag and the superclass must report visible.
        return parentVisible && super.isUserVisible();
    }

    private void startLoad() {
        if (isLoaded()) {
            return;
        }
        // Set before loadContent so that a loadData call made from it is not skipped.
        loaded = true;
        // With the default isLoadOnVisible of false, startLoad only marks the view loaded;
        // RgListFragment then calls loadContent from initView.
        if (isLoadOnVisible()) {
            loadContent();
        }
    }

    protected void loadContent() {
    }

    protected boolean isLoadOnVisible() {
        return false;
    }

    protected boolean isLoaded() {
        return loaded;
    }

    public boolean isKeepAlive() {
        return false;
    }

    /**
     * Lets the fragment take over its activity's finish: true means it did, and it then calls
     * {@code finish} itself when ready.
     */
    public boolean interceptFinish(Function0<Unit> finish) {
        return false;
    }

    @Override
    public String getPageName() {
        return "";
    }

    public String getSecondaryPageName() {
        return "";
    }

    protected boolean isPageTrackingEnabled() {
        return true;
    }

    protected int getLayoutRes() {
        return 0;
    }

    protected boolean shouldUseActivityPageName() {
        return isPageTrackingEnabled();
    }

    @Override
    public String getSourcePageName() {
        // Prefers the activity's source page name when this fragment uses it and the name is
        // non-empty; otherwise falls back to the current page name.
        if (shouldUseActivityPageName() && getRgActivity() != null) {
            String activityPageName = getRgActivity().getSourcePageName();
            if (!TextUtils.isEmpty(activityPageName)) {
                return activityPageName;
            }
        }
        return getCurrentPageName();
    }

    protected PageNameProvider asPageNameProvider() {
        return isPageTrackingEnabled() ? getRgActivity() : null;
    }

    @Override
    public String getCurrentPageName() {
        // The stat service's name for this fragment wins; when it is empty, the activity supplies
        // the name if tracking is enabled, otherwise the empty value is returned as is.
        String track = ServiceHub.getStatService().lowercasePageName(this);
        if (TextUtils.isEmpty(track)) {
            PageNameProvider provider = asPageNameProvider();
            if (provider != null) {
                track = provider.getCurrentPageName();
            }
        }
        return track;
    }

    // The names the Kotlin fragments use: activity() is the hosting page, fragment() this
    // fragment as the lifecycle owner, pageName() the current page name.
    public RgGenericActivity activity() {
        return getRgActivity();
    }

    public Fragment fragment() {
        return this;
    }

    public String pageName() {
        return getCurrentPageName();
    }
}
