/*
 * Binds the fragment container and toolbar action text onto the hub activity, chained after the
 * generic binding so the optional toolbar is bound first.
 */
package com.weltatix.jike.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public class RgFragHubActivity_ViewBinding extends RgGenericActivity_ViewBinding {
    private RgFragHubActivity target;

    public RgFragHubActivity_ViewBinding(RgFragHubActivity target, View source) {
        super(target, source);
        this.target = target;
        // Both lookups are required, so a layout missing lay_container or tvToolbarAction fails at
        // bind time, and a view of the wrong class fails the type check.
        target.layContainer = Utils.findRequiredViewAsType(source, R.id.lay_container, "field 'layContainer'", ViewGroup.class);
        target.tvToolbarAction = Utils.findRequiredViewAsType(source, R.id.tvToolbarAction, "field 'tvToolbarAction'", TextView.class);
    }
}
