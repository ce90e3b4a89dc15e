/*
 * Binds the picture index text of the full-screen viewer onto PictureActivity, on top of the pager
 * and guideline that the superclass binds.
 */
package com.weltatix.jike.business.picture.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class PictureActivity_ViewBinding extends BasePictureActivity_ViewBinding {
    private PictureActivity target;

    public PictureActivity_ViewBinding(PictureActivity target, View source) {
        super(target, source);

        this.target = target;

        target.tvPicIndex = Utils.findRequiredViewAsType(source, R.id.tv_pic_index, "field 'tvPicIndex'", TextView.class);
    }
}
