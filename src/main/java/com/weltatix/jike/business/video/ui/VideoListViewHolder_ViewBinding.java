/*
 * Binds three views of a video list item layout into the fields of a VideoListViewHolder and later
 * clears them. The constructor looks up each view by id in the source view and checks it against
 * the field's type. unbind drops the holder and nulls the same three fields.
 */
package com.weltatix.jike.business.video.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.business.video.ui.widget.VideoListController;
import com.weltatix.jike.video.ui.widget.VideoPlayLayout;

import io.belvinor.jellow.R;

public class VideoListViewHolder_ViewBinding implements Unbinder {
    private VideoListViewHolder target;

    public VideoListViewHolder_ViewBinding(VideoListViewHolder target, View source) {
        this.target = target;

        target.ivBg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'ivBg'", ImageView.class);
        target.layVideoPlay = Utils.findRequiredViewAsType(source, R.id.lay_video_play, "field 'layVideoPlay'", VideoPlayLayout.class);
        target.layController = Utils.findRequiredViewAsType(source, R.id.lay_controller, "field 'layController'", VideoListController.class);
    }

    @Override
    public void unbind() {
        VideoListViewHolder target = this.target;
        // A second unbind finds target already null and throws, so each binding may be unbound
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBg = null;
        target.layVideoPlay = null;
        target.layController = null;
    }
}
