/*
 * Connects and releases the action bar's back button and two title views: the constructor looks
 * each one up by id, and unbind nulls them.
 */
package com.weltatix.jike.business.lbs.ui.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public class ChangeableTitleActionBarLayout_ViewBinding implements Unbinder {
    private ChangeableTitleActionBarLayout target;

    public ChangeableTitleActionBarLayout_ViewBinding(ChangeableTitleActionBarLayout target, View source) {
        this.target = target;

        // Each required lookup fails with an exception naming the field when its id is missing
        // from the layout.
        target.btnBack = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack'");
        target.tvFirst = Utils.findRequiredViewAsType(source, R.id.tv_first, "field 'tvFirst'", TextView.class);
        target.tvSecond = Utils.findRequiredViewAsType(source, R.id.tv_second, "field 'tvSecond'", TextView.class);
    }

    @Override
    public void unbind() {
        ChangeableTitleActionBarLayout target = this.target;
        // Because target is cleared first, a repeated unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnBack = null;
        target.tvFirst = null;
        target.tvSecond = null;
    }
}
