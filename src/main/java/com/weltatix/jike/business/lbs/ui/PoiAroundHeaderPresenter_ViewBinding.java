/*
 * Binds the name, address, picture-area and picture views of PoiAroundHeaderPresenter under the
 * given source view, and clears them on unbind.
 */
package com.weltatix.jike.business.lbs.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public class PoiAroundHeaderPresenter_ViewBinding implements Unbinder {
    private PoiAroundHeaderPresenter target;

    public PoiAroundHeaderPresenter_ViewBinding(PoiAroundHeaderPresenter target, View source) {
        this.target = target;
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
        // layPic is the click target and is checked only for presence, while ivPic must be an
        // ImageView.
        target.layPic = Utils.findRequiredView(source, R.id.lay_pic, "field 'layPic'");
        target.ivPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'ivPic'", ImageView.class);
    }

    @Override
    public void unbind() {
        PoiAroundHeaderPresenter target = this.target;
        // After one unbind, target is null, so another call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvName = null;
        target.tvAddress = null;
        target.layPic = null;
        target.ivPic = null;
    }
}
