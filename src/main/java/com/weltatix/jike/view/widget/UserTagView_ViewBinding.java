/*
 * Binds a UserTagView's text and picture fields to the required views with matching ids, and sets
 * both to null on unbind; a second unbind throws.
 */
package com.weltatix.jike.view.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.core.click.view.DaImageView;

import io.belvinor.jellow.R;

public final class UserTagView_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private UserTagView target;

  public UserTagView_ViewBinding(UserTagView target, View source) {
    this.target = target;

    target.tvText = Utils.findRequiredViewAsType(source, R.id.tv_text, "field 'tvText'", TextView.class);
    target.ivPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'ivPic'", DaImageView.class);
  }

  @Override
  public void unbind() {
    UserTagView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvText = null;
    target.ivPic = null;
  }
}
