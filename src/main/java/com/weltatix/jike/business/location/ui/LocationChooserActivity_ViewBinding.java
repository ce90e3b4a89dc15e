/*
 * Looks up the chooser activity's pager in the given root view and stores it in mViewPager, after
 * the superclass binding has run.
 */
package com.weltatix.jike.business.location.ui;

import android.view.View;

import butterknife.internal.Utils;

import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;
import com.weltatix.jike.view.widget.RgViewPager;

import io.belvinor.jellow.R;

public final class LocationChooserActivity_ViewBinding extends RgGenericActivity_ViewBinding {
    private LocationChooserActivity target;

    public LocationChooserActivity_ViewBinding(LocationChooserActivity locationChooserActivity, View view) {
        super(locationChooserActivity, view);
        this.target = locationChooserActivity;
        // Throws if view_pager is absent or is not a RgViewPager.
        locationChooserActivity.mViewPager = Utils.findRequiredViewAsType(view, R.id.view_pager, "field 'mViewPager'", RgViewPager.class);
    }
}
