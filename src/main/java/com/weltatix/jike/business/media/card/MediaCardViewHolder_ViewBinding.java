/*
 * Binds the nine views of one media card row onto its view holder, and clears them again later.
 * The constructor fills every field from the row's root view. unbind() nulls those same fields and
 * can run only once per binding. Every lookup is required, so a layout without one of these ids
 * fails at bind time, not when the field is first read.
 */
package com.weltatix.jike.business.media.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class MediaCardViewHolder_ViewBinding implements Unbinder {
    private MediaCardViewHolder target;

    /**
     * Fields are assigned in layout-id order. The string passed with each lookup is only the field
     * name used in the error message.
     */
    public MediaCardViewHolder_ViewBinding(MediaCardViewHolder target, View source) {
        this.target = target;
        target.ivPicBackground = Utils.findRequiredViewAsType(source, R.id.iv_pic_background, "field 'ivPicBackground'", ImageView.class);
        target.ivPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'ivPic'", ImageView.class);
        target.tvMusicInfo = Utils.findRequiredViewAsType(source, R.id.tv_music_info, "field 'tvMusicInfo'", TextView.class);
        target.tvMsgContent = Utils.findRequiredViewAsType(source, R.id.tv_msg_content, "field 'tvMsgContent'", TextView.class);
        target.tvMsgTopic = Utils.findRequiredViewAsType(source, R.id.tv_msg_topic, "field 'tvMsgTopic'", TextView.class);
        target.layBottomContainer = Utils.findRequiredViewAsType(source, R.id.lay_bottom_container, "field 'layBottomContainer'", LinearLayout.class);
        target.ivPublisherAvatar = Utils.findRequiredViewAsType(source, R.id.iv_publisher_avatar, "field 'ivPublisherAvatar'", ImageView.class);
        target.ivPicPlay = Utils.findRequiredViewAsType(source, R.id.iv_pic_play, "field 'ivPicPlay'", ImageView.class);
        // circleProgressView is looked up by the circle_progress id and cast to ImageView, so that
        // view must be an ImageView or a subclass.
        target.circleProgressView = Utils.findRequiredViewAsType(source, R.id.circle_progress, "field 'circleProgressView'", ImageView.class);
    }

    @Override
    public void unbind() {
        // The target is read into a local and the field nulled before any view is cleared. A
        // second unbind() then sees null and throws IllegalStateException instead of running
        // twice.
        MediaCardViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears the same nine fields that the constructor set, so the holder drops its references
        // to the row's views.
        target.ivPicBackground = null;
        target.ivPic = null;
        target.tvMusicInfo = null;
        target.tvMsgContent = null;
        target.tvMsgTopic = null;
        target.layBottomContainer = null;
        target.ivPublisherAvatar = null;
        target.ivPicPlay = null;
        target.circleProgressView = null;
    }
}
