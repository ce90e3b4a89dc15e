/*
 * Connects a UserActionBarPresenter's five view fields to the views with matching ids in a source
 * view, and disconnects them again. The constructor finds each required view and casts it to its
 * field's type before assigning it. unbind sets the fields to null and may run only once.
 */
package com.weltatix.jike.view.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.widget.view.badge.BadgeImageView;
import com.weltatix.jike.widget.view.slicetext.SliceTextView;

import io.belvinor.jellow.R;

public class UserActionBarPresenter_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private UserActionBarPresenter target;

  public UserActionBarPresenter_ViewBinding(UserActionBarPresenter target, View source) {
    this.target = target;

    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", BadgeImageView.class);
    target.layContent = Utils.findRequiredViewAsType(source, R.id.lay_content, "field 'layContent'", ViewGroup.class);
    target.stvTitle = Utils.findRequiredViewAsType(source, R.id.stv_title, "field 'stvTitle'", SliceTextView.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tvInfo'", TextView.class);
    target.followBtn = Utils.findRequiredViewAsType(source, R.id.follow_btn, "field 'followBtn'", FollowButton.class);
  }

  @Override
  public void unbind() {
    UserActionBarPresenter target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAvatar = null;
    target.layContent = null;
    target.stvTitle = null;
    target.tvInfo = null;
    target.followBtn = null;
  }
}
