/*
 * Binds the four required views of DebugVideoActivity after the base class binding has run on the
 * same root view. Three views are cast to their widget types. The start button is kept as a plain
 * View.
 */
package com.weltatix.jike.business.debug.ui.video;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.Utils;

import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;
import com.weltatix.jike.video.ui.widget.VideoPlayLayout;
import com.weltatix.jike.video.ui.widget.VideoStatusIndicator;

import io.belvinor.jellow.R;

public class DebugVideoActivity_ViewBinding extends RgGenericActivity_ViewBinding {
  private DebugVideoActivity target;

  public DebugVideoActivity_ViewBinding(DebugVideoActivity target, View source) {
    super(target, source);
    this.target = target;

    target.mLayVideo = Utils.findRequiredViewAsType(source, R.id.lay_video, "field 'mLayVideo'", VideoPlayLayout.class);
    target.mVideoStatusIndicator = Utils.findRequiredViewAsType(source, R.id.video_status_indicator, "field 'mVideoStatusIndicator'", VideoStatusIndicator.class);
    target.mEtResponse = Utils.findRequiredViewAsType(source, R.id.et_response, "field 'mEtResponse'", EditText.class);
    // findRequiredView does no cast, matching the field's View type, so any view class under this
    // id is accepted.
    target.mBtnStart = Utils.findRequiredView(source, R.id.btn_start, "field 'mBtnStart'");
  }
}
