/*
 * Finds the drawer menu views of the home menu presenter in the source view and stores them in its
 * fields. These include menu rows, a night mode setting tab, a container for dynamic entries and
 * the drawer content group. unbind reverses this by nulling each field, and a second call throws.
 */
package com.weltatix.jike.business.main.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

/**
 * ButterKnife binding of HomeMenuLayoutPresenter (what its annotation processor would generate).
 */
public class HomeMenuLayoutPresenter_ViewBinding implements Unbinder {
    private HomeMenuLayoutPresenter target;

    public HomeMenuLayoutPresenter_ViewBinding(HomeMenuLayoutPresenter target, View source) {
        this.target = target;

        // tvTitle is bound as a plain View, so despite its name no TextView methods are available
        // through this field.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", android.view.View.class);
        target.layMyCollects = Utils.findRequiredViewAsType(source, R.id.layMyCollects, "field 'layMyCollects'", com.weltatix.jike.view.widget.UserPageItem.class);
        target.laySupportCenter = Utils.findRequiredViewAsType(source, R.id.laySupportCenter, "field 'laySupportCenter'", com.weltatix.jike.view.widget.UserPageItem.class);
        target.laySetting = Utils.findRequiredViewAsType(source, R.id.laySetting, "field 'laySetting'", android.view.View.class);
        target.layShareApp = Utils.findRequiredViewAsType(source, R.id.layShareApp, "field 'layShareApp'", android.view.View.class);
        // Must be a LinearLayout; a view of another class with this id fails the type check.
        target.layDynamicEntries = Utils.findRequiredViewAsType(source, R.id.layDynamicEntries, "field 'layDynamicEntries'", android.widget.LinearLayout.class);
        target.layNight = Utils.findRequiredViewAsType(source, R.id.layNight, "field 'layNight'", com.weltatix.jike.view.widget.RgSettingTab.class);
        // Required like every other view here, so the layout must contain a layDebug view.
        target.layDebug = Utils.findRequiredViewAsType(source, R.id.layDebug, "field 'layDebug'", android.view.View.class);
        // Typed as ViewGroup, so any container class qualifies.
        target.layDrawerContent = Utils.findRequiredViewAsType(source, R.id.layDrawerContent, "field 'layDrawerContent'", android.view.ViewGroup.class);
    }

    @Override
    public void unbind() {
        HomeMenuLayoutPresenter target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields is what makes the guard above reject a second call.
        this.target = null;

        target.tvTitle = null;
        target.layMyCollects = null;
        target.laySupportCenter = null;
        target.laySetting = null;
        target.layShareApp = null;
        target.layDynamicEntries = null;
        target.layNight = null;
        target.layDebug = null;
        target.layDrawerContent = null;
    }
}
