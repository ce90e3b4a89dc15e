/*
 * View binder that fills LikeNotificationViewHolder's view fields from its row layout and clears
 * them again. The constructor must run before onBind touches any field, and unbind reverses it
 * once.
 */
package com.weltatix.jike.business.notification.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.widget.view.slicetext.SliceTextView;

import io.belvinor.jellow.R;

public class LikeNotificationViewHolder_ViewBinding implements Unbinder {
    private LikeNotificationViewHolder target;

    public LikeNotificationViewHolder_ViewBinding(LikeNotificationViewHolder target, View source) {
        this.target = target;

        // Each required lookup throws when the id is missing from the inflated layout or the view
        // has the wrong type. A layout edit therefore fails here rather than later in onBind.
        target.dividerLine = Utils.findRequiredView(source, R.id.divider_line, "field 'dividerLine'");
        target.tvRefer = Utils.findRequiredViewAsType(source, R.id.tv_refer, "field 'tvRefer'", TextView.class);
        target.ivRefer = Utils.findRequiredViewAsType(source, R.id.iv_refer, "field 'ivRefer'", ImageView.class);
        target.stvLikeUsername = Utils.findRequiredViewAsType(source, R.id.stv_like_username, "field 'stvLikeUsername'", SliceTextView.class);
        target.mLayUsers = Utils.findRequiredView(source, R.id.lay_users, "field 'mLayUsers'");
        target.layLikeAvatarMore = Utils.findRequiredView(source, R.id.lay_like_avatar_more, "field 'layLikeAvatarMore'");
        target.tvLikeTime = Utils.findRequiredViewAsType(source, R.id.tv_like_time, "field 'tvLikeTime'", TextView.class);
        // Argument order fixes list order: avatars 1, 2 and 3 become indexes 0, 1 and 2, which
        // onBind pairs with the users at the same index.
        target.ivLikeAvatars = Utils.listFilteringNull(
                Utils.findRequiredViewAsType(source, R.id.iv_like_avatar_1, "field 'ivLikeAvatars'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.iv_like_avatar_2, "field 'ivLikeAvatars'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.iv_like_avatar_3, "field 'ivLikeAvatars'", ImageView.class));
    }

    @Override
    public void unbind() {
        LikeNotificationViewHolder target = this.target;
        // Clearing target first makes a second unbind throw instead of nulling the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.dividerLine = null;
        target.tvRefer = null;
        target.ivRefer = null;
        target.stvLikeUsername = null;
        target.mLayUsers = null;
        target.layLikeAvatarMore = null;
        target.tvLikeTime = null;
        target.ivLikeAvatars = null;
    }
}
