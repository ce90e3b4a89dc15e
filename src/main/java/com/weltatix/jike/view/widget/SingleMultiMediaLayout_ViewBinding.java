/*
 * Assigns SingleMultiMediaLayout's picture and icon fields from a source view by id, requiring
 * both to be ImageViews, and nulls them on unbind. ButterKnife.bind in that layout reaches it at
 * runtime.
 */
package com.weltatix.jike.view.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public class SingleMultiMediaLayout_ViewBinding implements Unbinder {
    private SingleMultiMediaLayout target;

    public SingleMultiMediaLayout_ViewBinding(SingleMultiMediaLayout target, View source) {
        this.target = target;

        target.ivPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'ivPic'", ImageView.class);
        target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    }

    @Override

    public void unbind() {
        SingleMultiMediaLayout target = this.target;
        // A repeat unbind throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivPic = null;
        target.ivIcon = null;
    }
}
