/*
 * Wires the multimedia views of a ShareUgcMultimediaPresenter from a root view into its fields and
 * clears them in unbind. These include the content text, picture, video container with title and
 * duration, time text and POI layout. Each lookup throws if its ID is missing, and fields bound
 * before the failure stay set. Unbind is allowed once.
 */
package com.weltatix.jike.business.sso.ui.ugc;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.widget.view.CropImageView;

import io.belvinor.jellow.R;

public final class ShareUgcMultimediaPresenter_ViewBinding implements Unbinder {
  private ShareUgcMultimediaPresenter target;

  public ShareUgcMultimediaPresenter_ViewBinding(ShareUgcMultimediaPresenter target, View source) {
    this.target = target;

    // layMultimedia, layVideoContainer and layPoi are fetched as plain Views with no type check.
    // The text fields must be TextView, and ivPic must be the CropImageView class.
    target.layMultimedia = Utils.findRequiredView(source, R.id.lay_container_multimedia, "field 'layMultimedia'");
    target.tvMultimediaContent = Utils.findRequiredViewAsType(source, R.id.tv_multimedia_content, "field 'tvMultimediaContent'", TextView.class);
    target.ivPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'ivPic'", CropImageView.class);
    target.layVideoContainer = Utils.findRequiredView(source, R.id.lay_video_container, "field 'layVideoContainer'");
    target.tvVideoTitle = Utils.findRequiredViewAsType(source, R.id.tv_video_title, "field 'tvVideoTitle'", TextView.class);
    target.tvVideoDuration = Utils.findRequiredViewAsType(source, R.id.tv_video_duration, "field 'tvVideoDuration'", TextView.class);
    target.tvMultimediaTime = Utils.findRequiredViewAsType(source, R.id.tv_multimedia_time, "field 'tvMultimediaTime'", TextView.class);
    target.layPoi = Utils.findRequiredView(source, R.id.lay_poi, "field 'layPoi'");
  }

  @Override
  public void unbind() {
    ShareUgcMultimediaPresenter target = this.target;
    // A second call throws IllegalStateException, since the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layMultimedia = null;
    target.tvMultimediaContent = null;
    target.ivPic = null;
    target.layVideoContainer = null;
    target.tvVideoTitle = null;
    target.tvVideoDuration = null;
    target.tvMultimediaTime = null;
    target.layPoi = null;
  }
}
