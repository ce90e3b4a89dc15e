/*
 * Binds MyTopicsActivity's pager view on top of the activity fields bound by
 * RgGenericActivity_ViewBinding. unbind clears it before handing over to the base binding. A
 * repeated unbind throws.
 */
package com.weltatix.jike.business.main.ui.mytopics;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

/**
 * ButterKnife binding of MyTopicsActivity (what its annotation processor would generate).
 */
public class MyTopicsActivity_ViewBinding extends com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding {
    private MyTopicsActivity target;

    public MyTopicsActivity_ViewBinding(MyTopicsActivity target, View source) {
        super(target, source);
        this.target = target;

        // The type check is against View only, so any view with this id passes. A missing id
        // throws.
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", android.view.View.class);
    }

    @Override
    public void unbind() {
        MyTopicsActivity target = this.target;
        // After the first unbind target is null, so a second call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPager = null;

        super.unbind();
    }
}
