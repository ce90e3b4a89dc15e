/*
 * ButterKnife binding that fills the shared views of AbsUserViewHolder from an item's root view.
 * The avatar and username are required, and the bio and follow button are optional. Subclass
 * bindings call this constructor first and then bind their own extra views.
 */
package com.weltatix.jike.business.user.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.weltatix.jike.core.click.view.DaImageView;
import com.weltatix.jike.view.widget.FollowButton;

import io.belvinor.jellow.R;

public class AbsUserViewHolder_ViewBinding implements Unbinder {
    private AbsUserViewHolder target;

    public AbsUserViewHolder_ViewBinding(AbsUserViewHolder target, View source) {
        this.target = target;

        target.ivAvatar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", DaImageView.class);
        target.tvUsername = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tvUsername'", TextView.class);
        // Optional lookups leave the field null when the layout lacks the id, so holder code must
        // null-check tvBio and btnFollow.
        target.tvBio = butterknife.internal.Utils.findOptionalViewAsType(source, R.id.tv_bio, "field 'tvBio'", TextView.class);
        target.btnFollow = butterknife.internal.Utils.findOptionalViewAsType(source, R.id.btn_follow, "field 'btnFollow'", FollowButton.class);
    }

    @Override
    public void unbind() {
        AbsUserViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
    }
}
