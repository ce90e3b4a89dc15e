/*
 * Fills SystemNotificationViewHolder's seven view fields from its layout and clears them on
 * unbind, so the holder stops referring to those views.
 */
package com.weltatix.jike.business.notification.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.view.widget.GradualRelativeLayout;

import io.belvinor.jellow.R;

public final class SystemNotificationViewHolder_ViewBinding implements Unbinder {
    private SystemNotificationViewHolder target;

    public SystemNotificationViewHolder_ViewBinding(SystemNotificationViewHolder target, View source) {
        this.target = target;

        // The root must be a GradualRelativeLayout, and each other typed lookup must match its
        // class. A mismatch or a missing id throws here.
        target.layRoot = Utils.findRequiredViewAsType(source, R.id.lay_root, "field 'layRoot'", GradualRelativeLayout.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
        target.ivImage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'ivImage'", ImageView.class);
        target.tvTimestamp = Utils.findRequiredViewAsType(source, R.id.tv_timestamp, "field 'tvTimestamp'", TextView.class);
        target.tvAction = Utils.findRequiredViewAsType(source, R.id.tv_action, "field 'tvAction'", TextView.class);
        // divider is fetched as a plain View, so any view class under that id is accepted.
        target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    }

    @Override
    public void unbind() {
        SystemNotificationViewHolder target = this.target;
        // unbind may run once. After it the binder has no target, and a second call throws
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fields nulled here are the same set the constructor assigned, so none keeps a view
        // alive after unbinding.
        target.layRoot = null;
        target.tvTitle = null;
        target.tvDescription = null;
        target.ivImage = null;
        target.tvTimestamp = null;
        target.tvAction = null;
        target.divider = null;
    }
}
