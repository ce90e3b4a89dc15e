/*
 * Binds three views of the avatar screen's layout to fields of AvatarPictureActivity, after the
 * superclass has bound the shared pager and guideline.
 */
package com.weltatix.jike.business.picture.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class AvatarPictureActivity_ViewBinding extends BasePictureActivity_ViewBinding {
    private AvatarPictureActivity target;

    public AvatarPictureActivity_ViewBinding(AvatarPictureActivity target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredView throws if the id is missing from source, and the quoted field name
        // appears in the error.
        target.layLike = Utils.findRequiredView(source, R.id.lay_like, "field 'layLike'");
        target.ivLike = Utils.findRequiredViewAsType(source, R.id.iv_like, "field 'ivLike'", ImageView.class);
        target.tvChangeAvatar = Utils.findRequiredView(source, R.id.tv_change_avatar, "field 'tvChangeAvatar'");
    }
}
