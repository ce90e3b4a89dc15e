/*
 * Finds the holder's five views in the item view by id and assigns them to its fields. Each lookup
 * throws if its id is missing, or has the wrong type where a type is given, with the field named
 * in the message. unbind drops only this binding's reference to the holder: the holder's fields
 * stay set, and a second unbind throws.
 */
package com.weltatix.jike.view.widget.multistep;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

/**
 * ButterKnife binding of MultiStepMenuAdapter.ViewHolder (what its annotation processor would
 * generate).
 */
public class MultiStepMenuAdapter$ViewHolder_ViewBinding implements Unbinder {
    private MultiStepMenuAdapter.ViewHolder target;

    public MultiStepMenuAdapter$ViewHolder_ViewBinding(MultiStepMenuAdapter.ViewHolder target, View source) {
        this.target = target;

        target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
        target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
        target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
        target.ivRightArrow = Utils.findRequiredView(source, R.id.iv_right_arrow, "field 'ivRightArrow'");
    }

    @Override
    public void unbind() {
        MultiStepMenuAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
    }
}
