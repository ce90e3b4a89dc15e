/*
 * Attaches the home screen's status bar placeholder, action bar, app bar, content container and
 * scan icon to fields of the home fragment, and detaches them in unbind. All five lookups are
 * required and type checked, so a layout without one of these views fails when the binding is
 * built.
 */
package com.weltatix.jike.business.main.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

/**
 * ButterKnife binding of HomeFragment (what its annotation processor would generate).
 */
public class HomeFragment_ViewBinding implements Unbinder {
    private HomeFragment target;

    public HomeFragment_ViewBinding(HomeFragment target, View source) {
        this.target = target;

        target.fakeStatusBar = Utils.findRequiredViewAsType(source, R.id.fake_status_bar, "field 'fakeStatusBar'", android.view.View.class);
        target.layActionBar = Utils.findRequiredViewAsType(source, R.id.lay_action_bar, "field 'layActionBar'", android.view.View.class);
        // The id appbar differs from the field name layAppBar, and the view must be a material
        // AppBarLayout.
        target.layAppBar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'layAppBar'", com.google.android.material.appbar.AppBarLayout.class);
        target.layContainer = Utils.findRequiredViewAsType(source, R.id.lay_container, "field 'layContainer'", android.widget.FrameLayout.class);
        target.ivScan = Utils.findRequiredViewAsType(source, R.id.iv_scan, "field 'ivScan'", android.widget.ImageView.class);
    }

    @Override
    public void unbind() {
        HomeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling these fields lets the fragment outlive its views without holding on to them.
        target.fakeStatusBar = null;
        target.layActionBar = null;
        target.layAppBar = null;
        target.layContainer = null;
        target.ivScan = null;
    }
}
