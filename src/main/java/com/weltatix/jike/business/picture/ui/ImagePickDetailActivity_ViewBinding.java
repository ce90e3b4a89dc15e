/*
 * Binds the back button, check box, confirm button, header container and selected-count text of
 * the image detail screen onto ImagePickDetailActivity, after the superclass has set the pager and
 * guideline.
 */
package com.weltatix.jike.business.picture.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class ImagePickDetailActivity_ViewBinding extends BasePictureActivity_ViewBinding {
    private ImagePickDetailActivity target;

    public ImagePickDetailActivity_ViewBinding(ImagePickDetailActivity target, View source) {
        super(target, source);

        this.target = target;

        target.ivBack = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack'");
        target.layCheck = Utils.findRequiredView(source, R.id.lay_check, "field 'layCheck'");
        // ivCheck, tvConfirm and tvSelected are checked to be of the named widget class, while
        // ivBack, layCheck and layContainerHeader bind as plain Views.
        target.ivCheck = Utils.findRequiredViewAsType(source, R.id.iv_check, "field 'ivCheck'", ImageView.class);
        target.tvConfirm = Utils.findRequiredViewAsType(source, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
        target.layContainerHeader = Utils.findRequiredView(source, R.id.lay_container_header, "field 'layContainerHeader'");
        target.tvSelected = Utils.findRequiredViewAsType(source, R.id.tv_selected, "field 'tvSelected'", TextView.class);
    }
}
