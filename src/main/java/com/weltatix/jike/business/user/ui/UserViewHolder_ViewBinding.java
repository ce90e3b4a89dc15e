/*
 * Extends the AbsUserViewHolder binding. The super constructor binds the shared views first, then
 * ivMute is looked up as optional and stays null in layouts without iv_mute.
 */
package com.weltatix.jike.business.user.ui;

import android.view.View;
import android.widget.ImageView;

import io.belvinor.jellow.R;

public class UserViewHolder_ViewBinding extends AbsUserViewHolder_ViewBinding {
    private UserViewHolder target;

    public UserViewHolder_ViewBinding(UserViewHolder target, View source) {
        super(target, source);
        this.target = target;

        target.ivMute = butterknife.internal.Utils.findOptionalViewAsType(source, R.id.iv_mute, "field 'ivMute'", ImageView.class);
    }

}
