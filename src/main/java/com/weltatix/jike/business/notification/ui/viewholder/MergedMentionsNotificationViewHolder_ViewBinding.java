/*
 * Looks up the merged-mentions row's views and stores them in
 * MergedMentionsNotificationViewHolder's fields. unbind nulls the same fields and detaches the
 * binder from the holder.
 */
package com.weltatix.jike.business.notification.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.widget.view.slicetext.SliceTextView;

import io.belvinor.jellow.R;

public final class MergedMentionsNotificationViewHolder_ViewBinding implements Unbinder {
    private MergedMentionsNotificationViewHolder target;

    public MergedMentionsNotificationViewHolder_ViewBinding(MergedMentionsNotificationViewHolder target, View source) {
        this.target = target;

        // Every lookup is required, so a missing id or a view of another class throws at bind time
        // instead of leaving a null field.
        target.stvUsername = Utils.findRequiredViewAsType(source, R.id.stv_username, "field 'stvUsername'", SliceTextView.class);
        target.ivMore = Utils.findRequiredViewAsType(source, R.id.iv_more, "field 'ivMore'", ImageView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.dividerLine = Utils.findRequiredView(source, R.id.divider_line, "field 'dividerLine'");
        // The three avatar views enter the list in id order, with iv_avatar_1 first.
        target.ivAvatars = Utils.listFilteringNull(
                Utils.findRequiredViewAsType(source, R.id.iv_avatar_1, "field 'ivAvatars'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.iv_avatar_2, "field 'ivAvatars'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.iv_avatar_3, "field 'ivAvatars'", ImageView.class));
    }

    @Override
    public void unbind() {
        MergedMentionsNotificationViewHolder target = this.target;
        // A null target means unbind already ran, so a repeated call fails with an exception.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every bound field drops the holder's references to the row's views.
        target.stvUsername = null;
        target.ivMore = null;
        target.tvTime = null;
        target.dividerLine = null;
        target.ivAvatars = null;
    }
}
