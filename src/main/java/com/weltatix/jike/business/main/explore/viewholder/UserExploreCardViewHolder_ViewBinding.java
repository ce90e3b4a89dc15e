/*
 * Connects the views of a user explore card, among them a posts container and a follow button, to
 * fields of its holder by id, and drops those references in unbind. The constructor fills the
 * fields in order and throws on the first id that is missing or whose view is not of the field's
 * class. unbind clears target first and then clears every field.
 */
package com.weltatix.jike.business.main.explore.viewholder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

/**
 * ButterKnife binding of UserExploreCardViewHolder (what its annotation processor would generate).
 */
public class UserExploreCardViewHolder_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until the first unbind.
     */
    private UserExploreCardViewHolder target;

    public UserExploreCardViewHolder_ViewBinding(UserExploreCardViewHolder target, View source) {
        this.target = target;

        target.layMessageContainer = Utils.findRequiredViewAsType(source, R.id.layMessageContainer, "field 'layMessageContainer'", com.weltatix.jike.business.main.explore.widget.UserPostsLayout.class);
        target.ivBackground = Utils.findRequiredViewAsType(source, R.id.ivBackground, "field 'ivBackground'", android.widget.ImageView.class);
        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", android.widget.ImageView.class);
        target.tvUsername = Utils.findRequiredViewAsType(source, R.id.tvUsername, "field 'tvUsername'", android.widget.TextView.class);
        target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tvInfo, "field 'tvInfo'", android.widget.TextView.class);
        target.tvBriefIntro = Utils.findRequiredViewAsType(source, R.id.tvBriefIntro, "field 'tvBriefIntro'", android.widget.TextView.class);
        // The view must be a FollowButton; a plain button with this id would fail the type check
        // and throw.
        target.btnFollow = Utils.findRequiredViewAsType(source, R.id.btnFollow, "field 'btnFollow'", com.weltatix.jike.view.widget.FollowButton.class);
        target.ivGender = Utils.findRequiredViewAsType(source, R.id.ivGender, "field 'ivGender'", android.widget.ImageView.class);
        target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tvDistance, "field 'tvDistance'", android.widget.TextView.class);
        // Accepts any View subclass, so the share control can be an image, a text or a container.
        target.ivShare = Utils.findRequiredViewAsType(source, R.id.ivShare, "field 'ivShare'", android.view.View.class);
    }

    @Override
    public void unbind() {
        UserExploreCardViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target before the fields means a repeated unbind hits the guard above instead of
        // clearing the fields twice.
        this.target = null;

        target.layMessageContainer = null;
        target.ivBackground = null;
        target.ivAvatar = null;
        target.tvUsername = null;
        target.tvInfo = null;
        target.tvBriefIntro = null;
        target.btnFollow = null;
        target.ivGender = null;
        target.tvDistance = null;
        target.ivShare = null;
    }
}
