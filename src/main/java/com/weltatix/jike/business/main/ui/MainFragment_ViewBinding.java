/*
 * Binds MainFragment's pager, tab bar and drawer to the views with those ids in the given root.
 * unbind then clears them, so the fragment holds no views after its own view is gone. A second
 * unbind throws.
 */
package com.weltatix.jike.business.main.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

/**
 * ButterKnife binding of MainFragment (what its annotation processor would generate).
 */
public class MainFragment_ViewBinding implements Unbinder {
    private MainFragment target;

    public MainFragment_ViewBinding(MainFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with the quoted field description when the id is missing or
        // the view has another type. A layout change therefore shows up at bind time, not at first
        // use.
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", com.weltatix.jike.view.widget.RgViewPager.class);
        target.layMainTab = Utils.findRequiredViewAsType(source, R.id.lay_main_tab, "field 'layMainTab'", com.weltatix.jike.business.main.ui.widget.MainTabLayout.class);
        target.layoutDrawer = Utils.findRequiredViewAsType(source, R.id.layout_drawer, "field 'layoutDrawer'", androidx.drawerlayout.widget.DrawerLayout.class);
    }

    @Override
    public void unbind() {
        MainFragment target = this.target;
        // target is nulled right after this check, so a second unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPager = null;
        target.layMainTab = null;
        target.layoutDrawer = null;
    }
}
