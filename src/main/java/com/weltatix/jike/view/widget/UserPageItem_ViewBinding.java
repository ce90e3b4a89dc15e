/*
 * Fills a UserPageItem's icon, title, message count, new-message avatar, new marker and hint
 * fields with the views that have matching ids in a source view. Each view is required and cast to
 * its field's type. unbind sets all six fields to null, and calling it again throws
 * IllegalStateException.
 */
package com.weltatix.jike.view.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.core.click.view.DaImageView;

import io.belvinor.jellow.R;

public final class UserPageItem_ViewBinding implements Unbinder {
  /**
   * The item whose fields are filled; unbind sets it to null.
   */
  private UserPageItem target;

  public UserPageItem_ViewBinding(UserPageItem target, View source) {
    this.target = target;

    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", DaImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvMsgCount = Utils.findRequiredViewAsType(source, R.id.tv_msg_count, "field 'tvMsgCount'", TextView.class);
    target.ivNewMsgAvatar = Utils.findRequiredViewAsType(source, R.id.iv_new_msg_avatar, "field 'ivNewMsgAvatar'", ImageView.class);
    target.tvNewIcon = Utils.findRequiredViewAsType(source, R.id.tv_new, "field 'tvNewIcon'", TextView.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
  }

  @Override
  public void unbind() {
    UserPageItem target = this.target;
    // Guards against a second unbind, since the target was already released the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivIcon = null;
    target.tvTitle = null;
    target.tvMsgCount = null;
    target.ivNewMsgAvatar = null;
    target.tvNewIcon = null;
    target.tvHint = null;
  }
}
