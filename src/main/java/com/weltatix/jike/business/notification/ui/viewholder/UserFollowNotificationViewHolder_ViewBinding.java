/*
 * Assigns UserFollowNotificationViewHolder's seven view fields from the follow row layout and
 * nulls them on unbind.
 */
package com.weltatix.jike.business.notification.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.view.widget.FollowButton;
import com.weltatix.jike.widget.view.slicetext.SliceTextView;

import io.belvinor.jellow.R;

public class UserFollowNotificationViewHolder_ViewBinding implements Unbinder {
    private UserFollowNotificationViewHolder target;

    public UserFollowNotificationViewHolder_ViewBinding(UserFollowNotificationViewHolder target, View source) {
        this.target = target;

        // These fields must be set before onBind runs, because onBind writes to every one of them
        // without null checks.
        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
        target.stvUsername = Utils.findRequiredViewAsType(source, R.id.stv_username, "field 'stvUsername'", SliceTextView.class);
        target.tvUpdateTime = Utils.findRequiredViewAsType(source, R.id.tv_update_time, "field 'tvUpdateTime'", TextView.class);
        // btn_follow must be a FollowButton because onBind hands it to FollowPresenter.
        target.btnFollow = Utils.findRequiredViewAsType(source, R.id.btn_follow, "field 'btnFollow'", FollowButton.class);
        target.tvBriefIntro = Utils.findRequiredViewAsType(source, R.id.tv_brief_intro, "field 'tvBriefIntro'", TextView.class);
        // The ref label and ref text are both required lookups even though onBind may hide them.
        target.tvRefLabel = Utils.findRequiredViewAsType(source, R.id.tv_ref_label, "field 'tvRefLabel'", TextView.class);
        target.tvRef = Utils.findRequiredViewAsType(source, R.id.tv_ref, "field 'tvRef'", TextView.class);
    }

    @Override
    public void unbind() {
        UserFollowNotificationViewHolder target = this.target;
        // After the first unbind target is null, so a repeated call throws rather than running
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling releases the view references held by the holder.
        target.ivAvatar = null;
        target.stvUsername = null;
        target.tvUpdateTime = null;
        target.btnFollow = null;
        target.tvBriefIntro = null;
        target.tvRefLabel = null;
        target.tvRef = null;
    }
}
