/*
 * Butter Knife binding for AbsActionNotificationViewHolder. The constructor looks up each of the
 * seven annotated views in the source view and assigns it to the holder's matching field, and
 * unbind sets those fields back to null.
 */
package com.weltatix.jike.business.notification.ui.viewholder.comment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.widget.view.slicetext.SliceTextView;

import io.belvinor.jellow.R;

public class AbsActionNotificationViewHolder_ViewBinding implements Unbinder {
    private AbsActionNotificationViewHolder target;

    public AbsActionNotificationViewHolder_ViewBinding(AbsActionNotificationViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if an id is absent or has another view type. A layout
        // missing any of these ids therefore fails when the binding is created, rather than on
        // first use.
        target.tvRefer = Utils.findRequiredViewAsType(source, R.id.tv_refer, "field 'tvRefer'", TextView.class);
        target.ivRefer = Utils.findRequiredViewAsType(source, R.id.iv_refer, "field 'ivRefer'", ImageView.class);
        target.ivCommentAvatar = Utils.findRequiredViewAsType(source, R.id.iv_comment_avatar, "field 'ivCommentAvatar'", ImageView.class);
        target.stvActionUsername = Utils.findRequiredViewAsType(source, R.id.stv_comment_username, "field 'stvActionUsername'", SliceTextView.class);
        target.stvCommentContent = Utils.findRequiredViewAsType(source, R.id.stv_comment_content, "field 'stvCommentContent'", SliceTextView.class);
        target.tvCommentTime = Utils.findRequiredViewAsType(source, R.id.tv_comment_time, "field 'tvCommentTime'", TextView.class);
        target.dividerLine = Utils.findRequiredView(source, R.id.divider_line, "field 'dividerLine'");
    }

    @Override
    public void unbind() {
        AbsActionNotificationViewHolder target = this.target;
        // unbind can succeed only once. A second call throws, because the first call cleared
        // target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvRefer = null;
        target.ivRefer = null;
        target.ivCommentAvatar = null;
        target.stvActionUsername = null;
        target.stvCommentContent = null;
        target.tvCommentTime = null;
        target.dividerLine = null;
    }
}
