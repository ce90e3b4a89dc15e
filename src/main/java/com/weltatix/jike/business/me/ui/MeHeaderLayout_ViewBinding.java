/*
 * Binds nine views of the MeHeaderLayout profile header from a source view to the target's fields.
 * They cover the card, username, description, tags, following and followed texts, avatar, visit
 * area and joined text.
 */
package com.weltatix.jike.business.me.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;

import io.belvinor.jellow.R;

public final class MeHeaderLayout_ViewBinding implements Unbinder {
    private MeHeaderLayout target;

    public MeHeaderLayout_ViewBinding(MeHeaderLayout target, View source) {
        this.target = target;

        // Every lookup in this constructor is typed, so each id must exist in source and hold the
        // listed class. A missing or mismatched view throws an exception with the quoted field
        // name.
        target.layCard = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.lay_card, "field 'layCard'", ConstraintLayout.class);
        target.tvUsername = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tvUsername'", TextView.class);
        target.tvDescription = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
        // layTags and layVisit only need to be ViewGroup, which leaves their concrete layout class
        // open.
        target.layTags = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.lay_tags, "field 'layTags'", ViewGroup.class);
        target.tvFollowing = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_following, "field 'tvFollowing'", TextView.class);
        target.tvFollowed = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_followed, "field 'tvFollowed'", TextView.class);
        target.ivAvatar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
        target.layVisit = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.lay_visit, "field 'layVisit'", ViewGroup.class);
        target.tvJoined = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_joined, "field 'tvJoined'", TextView.class);
    }

    @Override
    public void unbind() {
        MeHeaderLayout target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // unbind drops only the binding's reference to the target. A repeated call throws because
        // that reference is already null.
        this.target = null;
    }
}
