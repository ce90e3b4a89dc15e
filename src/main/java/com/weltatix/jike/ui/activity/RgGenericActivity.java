/*
 * Base activity that runs a fixed setup sequence in onCreate: window cutout, intent and login
 * gates, theme, layout and view binding, toolbar, status bar, night mode, then the setupContent
 * hook. Subclasses shape that sequence by overriding small hooks whose defaults are plain
 * constants. The listView and fragment fields are shared by scrolling, reloading and page naming,
 * with listView taking priority. Page names come from the stat service, falling back to the parent
 * page or, for untracked pages, to the previous activity. Either gate in onCreate can finish the
 * activity early, skipping everything after it.
 */
package com.weltatix.jike.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.weltatix.jike.core.BaseActivity;
import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.core.activity.ActivityTracker;
import com.weltatix.jike.core.contract.Tracker;
import com.weltatix.jike.core.night.NightHelper;
import com.weltatix.jike.core.night.NightModeSupport;
import com.weltatix.jike.core.scaffold.adapter.PageSmoothScroller;
import com.weltatix.jike.core.util.DrawableUtils;
import com.weltatix.jike.core.util.KeyboardUtil;
import com.weltatix.jike.core.util.SystemUtil;
import com.weltatix.jike.data.client.ClientItem;
import com.weltatix.jike.event.flag.OptionsBuilder;
import com.weltatix.jike.global.Navigator;
import com.weltatix.jike.global.bus.EventBusHelper;
import com.weltatix.jike.helper.CutoutHelper;
import com.weltatix.jike.helper.StatusBarUtils;
import com.weltatix.jike.network.dns.OkHttpHelper;
import com.weltatix.jike.ui.adapter.BaseListAdapter;
import com.weltatix.jike.ui.fragment.BaseFragment;
import com.weltatix.jike.ui.page.PageNameProvider;
import com.weltatix.jike.video.ui.VideoIndexNotifier;
import com.weltatix.jike.view.LoadMoreRecyclerView;
import com.weltatix.jike.view.keyboard.KeyboardObserver;
import com.weltatix.jike.widget.view.swipe.SwipeBackHelper;
import com.weltatix.jike.widget.view.swipe.SwipeFinishable;

import com.weltatix.jike.core.util.ContextUtils;
import io.belvinor.android.sdk.attr.ResourcesKt;
import io.belvinor.jellow.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.Subscribe;

/**
 * 基类 Activity.
 */
public abstract class RgGenericActivity<DATA extends ClientItem>
        extends BaseActivity
        implements Tracker.PageTracker, PageNameProvider, SwipeFinishable {

    /**
     * Set from hasStatusBarPadding by initStatusBarState; when true, a failed dark-mode call falls
     * back to an assist color.
     */
    private boolean statusBarEnabled;
    /**
     * Cached from isStatusBarDarkText and passed to applyStatusBarTheme right after the layout is
     * set.
     */
    private boolean lightStatusBar;
    /**
     * Holds the last result of setStatusBarDarkMode.
     */
    private boolean statusBarApplied;
    protected boolean swipeEnabled = true;
    /**
     * Re-entry guard so getCurrentPageName asks the parent page at most once per outer call.
     */
    private boolean pageNameResolving;

    /**
     * When set, scrollToTop and reloadContent act on this list and ignore fragment.
     */
    protected LoadMoreRecyclerView<DATA> listView;
    protected BaseListAdapter pageNavigator;
    /**
     * Used by scrollToTop and reloadContent when listView is null, and returned by getParentPage
     * for name lookup.
     */
    protected BaseFragment fragment;
    /**
     * Bound optionally, so it stays null when the layout has no toolbar; without ButterKnife it is
     * found by findViewById instead.
     */
    @BindView(R.id.toolbar)
    protected Toolbar mToolbar;
    /**
     * Only read in onStart, so disablePageTracking must be called before onStart to keep the page
     * out of the stat tracker.
     */
    private boolean pageTrackingDisabled = false;
    private OrientationEasterEgg easterEgg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window cutout or fullscreen flags are set before super.onCreate and before any content
        // view exists.
        if (!CutoutHelper.isCutoutBlocked()) {
            CutoutHelper.applyCutout(getWindow());
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        // A rejected intent finishes before the layout is set, so nothing else is set up and
        // easterEgg stays null.
        if (!checkIntent(getIntent())) {
            super.finish();
            return;
        }
        // requiresLogin defaults to true, so any subclass that does not override it opens login
        // and finishes whenever the account service is not enabled.
        if (requiresLogin() && !ServiceHub.getAccountService().isEnabled()) {
            Navigator.INSTANCE.openLogin(this);
            super.finish();
            return;
        }

        int themeId = getThemeResId();
        // -1 keeps the current theme; otherwise the theme is applied before setContentView so the
        // layout inflates with it.
        if (themeId != -1) {
            setTheme(themeId);
        }

        int resId = getLayoutResId();
        // 0 means no layout here: the toolbar is not set up and applyStatusBarTheme is not called,
        // only the cached status bar flags are filled.
        if (resId != 0) {
            setContentView(resId);
            if (useButterKnife()) {
                ButterKnife.bind(this);
            } else {
                this.mToolbar = findViewById(R.id.toolbar);
            }
            if (null != this.mToolbar) {
                setupToolbar(mToolbar);
            }
            // initStatusBarState must run first because applyStatusBarTheme reads statusBarEnabled
            // and receives lightStatusBar.
            initStatusBarState();
            applyStatusBarTheme(lightStatusBar);
        } else {
            initStatusBarState();
        }
        StatusBarUtils.setNavigationBarStyle(this, true);
        if (shouldFitDecorView()) {
            // Runs only when shouldFitDecorView is overridden to return true.
            SystemUtil.hideSystemUi(getWindow().getDecorView());
        }
        // Runs after the content view exists so the night-mode refresh finds the view tree.
        applyNightMode();
        // The subclass builds its content here, after the toolbar and status bar are ready.
        setupContent();
        if (shouldShowVideoPlayer()) {
            // The keyboard observer is created only for pages that enable shouldShowVideoPlayer.
            new KeyboardObserver(this).addKeyboardToggleListener(this::handleKeyboardToggle);
        }
        // Registered on every create and unregistered in onDestroy; disablePageTracking does not
        // affect this registration.
        EventBusHelper.register(this);

        View view = findViewById(android.R.id.content);
        if (view != null) {
            // Lambdas are stored rather than strings so each read computes the name from the
            // page's state at that moment.
            view.setTag(R.id.source_page_name, (Function0<String>) this::getSourcePageName);
            view.setTag(R.id.current_page_name, (Function0<String>) this::getCurrentPageName);
        }

        // A method reference is passed, so swipeEnabled is read on each swipe and later changes
        // take effect.
        SwipeBackHelper.attach(this, this::isSwipeEnabled);

        // Created last, so every early return above leaves it null.
        easterEgg = new OrientationEasterEgg(this);
    }

    /**
     * The keyboard height is only sent while the keyboard shows and is shifted by
     * getVideoBottomInset, for example height 3 with inset 2 sends 5.
     */
    private Unit handleKeyboardToggle(Boolean shown, Integer height) {
        if (shown) {
            VideoIndexNotifier.notifyIndex(height + getVideoBottomInset());
        }
        // Subclasses are told about both showing and hiding, while the notifier only hears about
        // showing.
        onKeyboardToggled(shown, height);
        return Unit.INSTANCE;
    }

    @Override
    public void onSwipeFinish() {
        // Swipe-to-close goes through onBackPressed, so it behaves exactly like the back key,
        // including any override.
        onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!pageTrackingDisabled) {
            ServiceHub.getStatService().addPageTracker(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so the crash extras describe the activity now in the
        // foreground.
        ServiceHub.getCrashService()
                .withExtra("activity", getClass().getCanonicalName())
                .withExtra("page", getCurrentPageName());

        // easterEgg stays null when onCreate returned early, so the lifecycle callbacks must
        // check for null.
        if (easterEgg != null) {
            easterEgg.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (easterEgg != null) {
            easterEgg.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
        OkHttpHelper.unregisterProgressListeners(this);
    }

    /**
     * Final so the flag cannot be bypassed; it has effect only if called before onStart.
     */
    protected final void disablePageTracking() {
        this.pageTrackingDisabled = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the menu; top-level icons are tinted with getIconColor.
        tintMenu(menu);
        return true;
    }

    public final void tintMenu(Menu menu) {
        tintMenu(menu, getIconColor());
    }

    public final void tintMenu(Menu menu, int color) {
        // Only top-level items are visited; submenu items are left untinted.
        for (int i = 0; i < menu.size(); i++) {
            tintMenuItem(menu.getItem(i), color);
        }
    }

    public final void tintMenuItem(MenuItem menuItem) {
        tintMenuItem(menuItem, getIconColor());
    }

    public final void tintMenuItem(MenuItem menuItem, int color) {
        menuItem.setIcon(DrawableUtils.tintDrawable(menuItem.getIcon(), color));
    }

    /**
     * No-op hook called from handleKeyboardToggle for every show and hide.
     */
    protected void onKeyboardToggled(boolean shown, int height) {
    }

    @Override
    public boolean isFinishing() {
        return super.isFinishing();
    }

    public final void setMenuTitleColor(Menu menu, int titleColor) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            SpannableString title = new SpannableString(item.getTitle());
            // Empty titles are set back without a span, so the span range is never zero-length.
            if (title.length() > 0) {
                title.setSpan(new ForegroundColorSpan(titleColor), 0, title.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            item.setTitle(title);
        }
    }

    protected boolean isSwipeEnabled() {
        return this.swipeEnabled;
    }

    /**
     * Returning false finishes the activity before its layout is set.
     */
    public boolean checkIntent(Intent intent) {
        return true;
    }

    protected boolean requiresLogin() {
        return true;
    }

    protected boolean shouldShowVideoPlayer() {
        return false;
    }

    protected boolean useButterKnife() {
        return true;
    }

    protected boolean shouldFitDecorView() {
        return false;
    }

    /**
     * -1 is the sentinel for keeping the current theme.
     */
    public int getThemeResId() {
        return -1;
    }

    /**
     * 0 is the sentinel for no layout set by onCreate.
     */
    protected int getLayoutResId() {
        return 0;
    }

    /**
     * Called once from onCreate after the layout, toolbar and status bar are set up.
     */
    public void setupContent() {
        //set your contents and ui there.
    }

    protected void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called.
        getSupportActionBar().setDisplayHomeAsUpEnabled(showBackIcon());
        if (showBackIcon()) {
            // The back icon is tinted with the same getIconColor as the title and menu icons.
            toolbar.setNavigationIcon(DrawableUtils.getTintedDrawable(this, R.drawable.ic_navbar_back, getIconColor()));
            Navigator.bindLongClickToMain(toolbar);
        }
        getSupportActionBar().setTitle(getTitle());
        toolbar.setTitleTextColor(getIconColor());
        // Tapping the toolbar scrolls the list or fragment to the top.
        toolbar.setOnClickListener(this::onToolbarClick);
        toolbar.setPopupTheme(R.style.ThemeOverlay_AppCompat_Dark);
        //pad for statusbar
        StatusBarUtils.padToolbar(toolbar);
    }

    protected boolean showBackIcon() {
        return true;
    }

    protected boolean hasStatusBarPadding() {
        return true;
    }

    protected boolean isStatusBarDarkText() {
        return false;
    }

    private void onToolbarClick(View v) {
        // A null callback means the listView branch of scrollToTop reports nothing.
        scrollToTop((PageSmoothScroller.ScrollCallback) null);
    }

    public int getIconColor() {
        return ResourcesKt.color(this, R.color.white);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home finishes the activity, yet the result still comes from the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 通常由点击标题栏触发.
     */
    public void scrollToTop(PageSmoothScroller.ScrollCallback scrollCallback) {
        // With a listView, the callback gets onStop(false) right after scrollToTopAndRefresh
        // returns; with neither listView nor fragment, the callback is never called.
        if (this.listView != null) {
            this.listView.scrollToTopAndRefresh();
            if (scrollCallback != null) {
                scrollCallback.onStop(false);
            }
        } else if (this.fragment != null) {
            this.fragment.dispatchRefresh(scrollCallback);
        }
    }

    public void reloadContent() {
        // Same priority as scrollToTop: the list refreshes and fragment is ignored when both are
        // set.
        if (this.listView != null) {
            this.listView.refresh();
        } else if (this.fragment != null) {
            this.fragment.loadIfVisible();
        }
    }

    @Subscribe
    public void onEvent(OptionsBuilder optionBuilder) {
        // Any OptionsBuilder event on the bus hides the soft keyboard in this activity.
        KeyboardUtil.hideKeyboardInContext(this);
    }

    @Override
    public String getSourcePageName() {
        // An untracked page credits the previous activity; for tracked A named feed, then
        // untracked B, then untracked C, C asks B for its source, and B returns A's current name,
        // feed.
        if (isPageTrackingDisabled()) {
            Activity activity = ActivityTracker.getInstance().getPreviousActivity(this);
            if (activity instanceof PageNameProvider) {
                PageNameProvider pageNameProvider = (PageNameProvider) activity;
                if (pageNameProvider.isPageTrackingDisabled()) {
                    return pageNameProvider.getSourcePageName();
                }
                return pageNameProvider.getCurrentPageName();
            }
        }
        // Also reached when the previous activity is not a PageNameProvider.
        return getCurrentPageName();
    }

    @Override
    public String getPageName() {
        return "";
    }

    public String getPageExtraInfo() {
        return "";
    }

    protected PageNameProvider getParentPage() {
        return fragment;
    }

    @Override
    public String getCurrentPageName() {
        // TextUtils.isEmpty covers both null and empty names before falling back to the parent
        // page.
        String pageOfActivity = ServiceHub.getStatService().lowercasePageName(this);
        if (TextUtils.isEmpty(pageOfActivity) && !pageNameResolving) {
            // Set before asking the parent, so a parent that asks this activity back gets the
            // stat-service value instead of recursing forever.
            pageNameResolving = true;
            PageNameProvider parent = getParentPage();
            if (parent != null) {
                pageOfActivity = parent.getCurrentPageName();
            }
            pageNameResolving = false;
        }
        return pageOfActivity;
    }

    @Override
    public void setTitle(CharSequence title) {
        // With a toolbar the title goes straight to it instead of to the activity's title.
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        } else {
            super.setTitle(title);
        }
    }

    protected void initStatusBarState() {
        // The status bar is made transparent even when no layout was set.
        StatusBarUtils.setTransparentStatusBar(this);
        lightStatusBar = isStatusBarDarkText();
        statusBarEnabled = hasStatusBarPadding();
    }

    public void applyStatusBarTheme(boolean darkMode) {
        // statusBarApplied records whether the dark-mode call succeeded.
        statusBarApplied = StatusBarUtils.setStatusBarDarkMode(this, darkMode);
        if (!statusBarApplied && statusBarEnabled) {
            // Fallback when the call failed and padding is enabled: dark gray behind dark text,
            // transparent otherwise.
            StatusBarUtils.setStatusBarAssistColor(this,
                    darkMode ? ResourcesKt.color(this, R.color.jike_text_dark_gray) : Color.TRANSPARENT);
        }
    }

    public final boolean isLightStatusBar() {
        return lightStatusBar;
    }

    public final boolean isStatusBarEnabled() {
        return statusBarEnabled;
    }

    public final boolean isStatusBarApplied() {
        return statusBarApplied;
    }

    public final void finishWithTransition(int enterAnim, int exitAnim) {
        // super.finish bypasses any finish override, and the transition is set right after it so
        // it applies to this exit.
        super.finish();
        overridePendingTransition(enterAnim, exitAnim);
    }

    public final void finishWithoutAnimation() {
        // 0 for both resources means no animation in either direction.
        finishWithTransition(0, 0);
    }

    public final void finishWithZoomAnimation() {
        finishWithTransition(R.anim.fade_zoom_in, R.anim.fade_zoom_out);
    }

    private void applyNightMode() {
        // Only activities implementing NightModeSupport refresh their view tree.
        if (this instanceof NightModeSupport) {
            View view = ContextUtils.getContentView(this);
            if (view != null) {
                NightHelper.refreshViewTree(view);
            }
        }
    }

    protected int getVideoBottomInset() {
        // Added to the keyboard height before it is sent to VideoIndexNotifier.
        return 0;
    }

    public void onToolbarTap(PageSmoothScroller.ScrollCallback scrollCallback) {
        // Same as a toolbar tap, but the caller's callback is passed through.
        scrollToTop(scrollCallback);
    }

    // The names the Kotlin pages use: activity() is the page itself; mRecyclerView, mAdapter and
    // mPageAdapter are listView and pageNavigator.
    public RgGenericActivity<DATA> activity() {
        return this;
    }

    protected LoadMoreRecyclerView<DATA> getMRecyclerView() {
        return listView;
    }

    protected void setMRecyclerView(LoadMoreRecyclerView<DATA> recyclerView) {
        listView = recyclerView;
    }

    /**
     * mAdapter and mPageAdapter read and write the same field, so setting either changes both.
     */
    protected BaseListAdapter getMAdapter() {
        return pageNavigator;
    }

    protected void setMAdapter(BaseListAdapter adapter) {
        pageNavigator = adapter;
    }

    protected BaseListAdapter getMPageAdapter() {
        return pageNavigator;
    }

    protected void setMPageAdapter(BaseListAdapter adapter) {
        pageNavigator = adapter;
    }
}
