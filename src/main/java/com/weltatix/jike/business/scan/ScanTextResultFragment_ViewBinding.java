/*
 * Binds the container group and the result text view of the scan text result screen from its root
 * view, and nulls both fields on unbind.
 */
package com.weltatix.jike.business.scan;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class ScanTextResultFragment_ViewBinding implements Unbinder {

    private ScanTextResultFragment target;

    public ScanTextResultFragment_ViewBinding(ScanTextResultFragment target, View source) {
        this.target = target;

        // The cast is only to ViewGroup, so any layout class placed under lay_container passes the
        // check.
        target.layContainer = Utils.findRequiredViewAsType(source, R.id.lay_container, "field 'layContainer'", ViewGroup.class);
        target.tvResult = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'tvResult'", TextView.class);
    }

    @Override
    public void unbind() {
        ScanTextResultFragment target = this.target;

        target.layContainer = null;
        target.tvResult = null;
    }

}
