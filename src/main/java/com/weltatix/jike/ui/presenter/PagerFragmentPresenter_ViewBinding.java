/*
 * The constructor looks up view_pager and tab_layout in the source view and stores them in the
 * target's fields. unbind nulls both fields and drops the target.
 */
package com.weltatix.jike.ui.presenter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

/**
 * ButterKnife binding of PagerFragmentPresenter (what its annotation processor would generate).
 */
public class PagerFragmentPresenter_ViewBinding implements Unbinder {
    private PagerFragmentPresenter target;

    public PagerFragmentPresenter_ViewBinding(PagerFragmentPresenter target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if an id is missing or the view has another type.
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", com.weltatix.jike.view.widget.RgViewPager.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", com.google.android.material.tabs.TabLayout.class);
    }

    @Override
    public void unbind() {
        PagerFragmentPresenter target = this.target;
        // A second unbind fails, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPager = null;
        target.tabLayout = null;
    }
}
