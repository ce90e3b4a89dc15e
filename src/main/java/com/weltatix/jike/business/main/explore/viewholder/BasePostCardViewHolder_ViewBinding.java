/*
 * Binds BasePostCardViewHolder's view fields. The constructor looks up each view in source by its
 * R.id and assigns it to the matching field of target, and unbind sets those fields back to null
 * so the holder stops referencing the views. The target field doubles as the bound flag.
 * PostCardViewHolder_ViewBinding extends this class and relies on it for these fields.
 */
package com.weltatix.jike.business.main.explore.viewholder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

/**
 * ButterKnife binding of BasePostCardViewHolder (what its annotation processor would generate).
 */
public class BasePostCardViewHolder_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; unbind clears it, and a second unbind throws.
     */
    private BasePostCardViewHolder target;

    public BasePostCardViewHolder_ViewBinding(BasePostCardViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing from source or the view has another
        // type, with the quoted field name in the message.
        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", android.widget.ImageView.class);
        target.ivShare = Utils.findRequiredViewAsType(source, R.id.iv_share, "field 'ivShare'", android.widget.ImageView.class);
        // Typed as a plain View, so any view type under that id binds.
        target.layUserInfo = Utils.findRequiredViewAsType(source, R.id.lay_user_info, "field 'layUserInfo'", android.view.View.class);
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", android.widget.TextView.class);
        target.tvUsername = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tvUsername'", android.widget.TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", android.widget.TextView.class);
        // Bound as TopicTagLayout, so the layout must put that widget under topic_tag_layout.
        target.topicTagLayout = Utils.findRequiredViewAsType(source, R.id.topic_tag_layout, "field 'topicTagLayout'", com.weltatix.jike.business.personalupdate.create.ui.widget.TopicTagLayout.class);
        target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tvDistance'", android.widget.TextView.class);
    }

    @Override
    public void unbind() {
        BasePostCardViewHolder target = this.target;
        // Clearing the reference before the fields makes any repeated unbind fail here instead of
        // silently running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivAvatar = null;
        target.ivShare = null;
        target.layUserInfo = null;
        target.tvContent = null;
        target.tvUsername = null;
        target.tvTime = null;
        target.topicTagLayout = null;
        target.tvDistance = null;
    }
}
