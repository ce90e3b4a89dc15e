/*
 * Binds CustomCardViewHolder's background image and two text views from source by R.id, and nulls
 * them again on unbind; the target reference marks whether the binding is still live.
 */
package com.weltatix.jike.business.main.explore.viewholder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

/**
 * ButterKnife binding of CustomCardViewHolder (what its annotation processor would generate).
 */
public class CustomCardViewHolder_ViewBinding implements Unbinder {
    private CustomCardViewHolder target;

    public CustomCardViewHolder_ViewBinding(CustomCardViewHolder target, View source) {
        this.target = target;

        // Throws when iv_background is missing or is not an ImageView.
        target.ivBackground = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'ivBackground'", android.widget.ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", android.widget.TextView.class);
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", android.widget.TextView.class);
    }

    @Override
    public void unbind() {
        CustomCardViewHolder target = this.target;
        // A repeated unbind throws here before any field is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBackground = null;
        target.tvTitle = null;
        target.tvContent = null;
    }
}
