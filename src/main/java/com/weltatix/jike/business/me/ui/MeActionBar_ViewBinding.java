/*
 * Looks up the back, avatar, username, more and map views of a MeActionBar inside a source view
 * and assigns them to its fields.
 */
package com.weltatix.jike.business.me.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import io.belvinor.jellow.R;

public final class MeActionBar_ViewBinding implements Unbinder {
    private MeActionBar target;

    public MeActionBar_ViewBinding(MeActionBar target, View source) {
        this.target = target;

        target.ivBack = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
        target.ivAvatar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
        target.tvUsername = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tvUsername'", TextView.class);
        target.ivMore = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_more, "field 'ivMore'", ImageView.class);
        // ivOpenMap is fetched without a type check, so unlike ivBack, ivAvatar and ivMore it need
        // not be an ImageView.
        target.ivOpenMap = butterknife.internal.Utils.findRequiredView(source, R.id.iv_open_map, "field 'ivOpenMap'");
    }

    @Override
    public void unbind() {
        MeActionBar target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // unbind only drops this binding's reference to the target. A second call finds it null
        // and throws.
        this.target = null;
    }
}
