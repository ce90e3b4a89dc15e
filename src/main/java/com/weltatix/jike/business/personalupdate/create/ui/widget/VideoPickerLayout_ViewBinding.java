/*
 * Connects a VideoPickerLayout's close control and cover image to views found in a source view,
 * then sets them back to null in unbind.
 */
package com.weltatix.jike.business.personalupdate.create.ui.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class VideoPickerLayout_ViewBinding implements Unbinder {
  private VideoPickerLayout target;

  public VideoPickerLayout_ViewBinding(VideoPickerLayout target, View source) {
    this.target = target;

    // ivClose is kept as a plain View, so any view class is accepted here and only its presence is
    // enforced.
    target.ivClose = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose'");
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
  }

  @Override
  public void unbind() {
    VideoPickerLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivClose = null;
    target.ivCover = null;
  }
}
