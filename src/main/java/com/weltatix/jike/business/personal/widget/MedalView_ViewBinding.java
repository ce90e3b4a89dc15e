/*
 * Binds the medal image and topic image views of a MedalView from its source view and releases
 * them on unbind, in the same bind-once, unbind-once pattern as the other binders.
 */
package com.weltatix.jike.business.personal.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class MedalView_ViewBinding implements Unbinder {
  private MedalView target;

  public MedalView_ViewBinding(MedalView target, View source) {
    this.target = target;

    target.ivMedalPic = Utils.findRequiredViewAsType(source, R.id.iv_medal_pic, "field 'ivMedalPic'", ImageView.class);
    target.ivTopicPic = Utils.findRequiredViewAsType(source, R.id.iv_topic_pic, "field 'ivTopicPic'", ImageView.class);
  }

  @Override
  public void unbind() {
    MedalView target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivMedalPic = null;
    target.ivTopicPic = null;
  }
}
