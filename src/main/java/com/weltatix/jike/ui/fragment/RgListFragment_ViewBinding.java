/*
 * Fills RgListFragment.mContainer from the lay_container view on construction, failing if it is
 * absent, and nulls it on unbind; a second unbind throws IllegalStateException.
 */
package com.weltatix.jike.ui.fragment;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;

import io.belvinor.jellow.R;

public class RgListFragment_ViewBinding implements Unbinder {
    private RgListFragment target;

    public RgListFragment_ViewBinding(RgListFragment target, View source) {
        this.target = target;

        target.mContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.lay_container, "field 'mContainer'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        RgListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mContainer = null;
    }
}
