/*
 * Looks up CommonShare's one image view by id when constructed and clears it on unbind, so the
 * target no longer holds the view.
 */
package com.weltatix.jike.business.sso.share.wmp;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class CommonShare_ViewBinding implements Unbinder {
    private CommonShare target;

    public CommonShare_ViewBinding(CommonShare target, View source) {
        this.target = target;

        target.ivImage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'ivImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        CommonShare target = this.target;
        // A repeated unbind throws here, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivImage = null;
    }
}
