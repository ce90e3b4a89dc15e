/*
 * Binds the scan screen's toolbar action text view into tvToolbarAction, after the parent activity
 * binding has bound its own views from the same source view.
 */
package com.weltatix.jike.business.scan;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;

import io.belvinor.jellow.R;

public final class ScanActivity_ViewBinding extends RgGenericActivity_ViewBinding {

    private ScanActivity target;

    public ScanActivity_ViewBinding(ScanActivity target, View source) {
        super(target, source);

        this.target = target;

        target.tvToolbarAction = Utils.findRequiredViewAsType(source, R.id.tvToolbarAction, "field 'tvToolbarAction'", TextView.class);
    }

}
