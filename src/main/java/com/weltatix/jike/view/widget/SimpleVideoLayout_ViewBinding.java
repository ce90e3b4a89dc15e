/*
 * Assigns SimpleVideoLayout's auto-play video layout, picture and icon fields from a source view
 * by id, and clears them on unbind. The icon is looked up as a plain View with no type check. The
 * other two must match their declared types or construction throws.
 */
package com.weltatix.jike.view.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.video.ui.widget.VideoAutoPlayLayout;

import io.belvinor.jellow.R;

public final class SimpleVideoLayout_ViewBinding implements Unbinder {
    private SimpleVideoLayout target;

    public SimpleVideoLayout_ViewBinding(SimpleVideoLayout target, View source) {
        this.target = target;

        target.layAutoPlayVideo = Utils.findRequiredViewAsType(source, R.id.lay_auto_play_video, "field 'layAutoPlayVideo'", VideoAutoPlayLayout.class);
        target.ivPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'ivPic'", ImageView.class);
        target.ivIcon = Utils.findRequiredView(source, R.id.iv_icon, "field 'ivIcon'");
    }

    @Override

    public void unbind() {
        SimpleVideoLayout target = this.target;
        // A repeat unbind throws, since the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layAutoPlayVideo = null;
        target.ivPic = null;
        target.ivIcon = null;
    }
}
