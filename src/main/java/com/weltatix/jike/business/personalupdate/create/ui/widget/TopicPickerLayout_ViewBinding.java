/*
 * Assigns a TopicPickerLayout's image and title views from a source view by id, failing at once if
 * either is absent or of the wrong type. unbind resets both to null.
 */
package com.weltatix.jike.business.personalupdate.create.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class TopicPickerLayout_ViewBinding implements Unbinder {
  private TopicPickerLayout target;

  public TopicPickerLayout_ViewBinding(TopicPickerLayout target, View source) {
    this.target = target;

    target.ivPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'ivPic'", ImageView.class);
    // tv_title is also the id PeepPostHeaderPresenter binds for its screen name. Each binding
    // searches only within its own source view, so the two do not clash.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    TopicPickerLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivPic = null;
    target.tvTitle = null;
  }
}
