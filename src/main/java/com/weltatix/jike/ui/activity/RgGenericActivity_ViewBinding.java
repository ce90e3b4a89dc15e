/*
 * Binds the optional toolbar onto the generic activity and clears it again on unbind; subclass
 * bindings chain through this constructor.
 */
package com.weltatix.jike.ui.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public class RgGenericActivity_ViewBinding implements Unbinder {
    private RgGenericActivity target;

    public RgGenericActivity_ViewBinding(RgGenericActivity target, View source) {
        this.target = target;
        // Optional lookup, so a layout without a toolbar leaves mToolbar null instead of failing.
        target.mToolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        RgGenericActivity target = this.target;
        // A second unbind throws because the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mToolbar = null;
    }
}
