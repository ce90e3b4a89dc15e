/*
 * Connects a VideoLayout's simple-video container, preview image, duration text, icon, auto-play
 * layout, link info block and title to the views with matching ids, and clears them on unbind.
 * Each view is required, so a source view that lacks one of these ids fails binding. unbind works
 * once; a second call throws IllegalStateException.
 */
package com.weltatix.jike.view.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.video.ui.widget.VideoAutoPlayLayout;

import io.belvinor.jellow.R;

public final class VideoLayout_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private VideoLayout target;

  public VideoLayout_ViewBinding(VideoLayout target, View source) {
    this.target = target;

    // layVideoSimple, ivIcon and layLinkInfo are looked up as plain views without a cast, so their
    // fields accept any View.
    target.layVideoSimple = Utils.findRequiredView(source, R.id.lay_video_simple, "field 'layVideoSimple'");
    target.ivPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'ivPic'", ImageView.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tvDuration'", TextView.class);
    target.ivIcon = Utils.findRequiredView(source, R.id.iv_icon, "field 'ivIcon'");
    target.layAutoPlayVideo = Utils.findRequiredViewAsType(source, R.id.lay_auto_play_video, "field 'layAutoPlayVideo'", VideoAutoPlayLayout.class);
    target.layLinkInfo = Utils.findRequiredView(source, R.id.lay_video_link_info, "field 'layLinkInfo'");
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    VideoLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layVideoSimple = null;
    target.ivPic = null;
    target.tvDuration = null;
    target.ivIcon = null;
    target.layAutoPlayVideo = null;
    target.layLinkInfo = null;
    target.tvTitle = null;
  }
}
