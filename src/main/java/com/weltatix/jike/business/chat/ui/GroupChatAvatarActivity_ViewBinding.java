/*
 * Looks up the group avatar screen's change-avatar view in the inflated layout, after the parent
 * picture binding has filled its own fields.
 */
package com.weltatix.jike.business.chat.ui;

import android.view.View;

import butterknife.internal.Utils;

import com.weltatix.jike.business.picture.ui.BasePictureActivity_ViewBinding;

import io.belvinor.jellow.R;

public final class GroupChatAvatarActivity_ViewBinding extends BasePictureActivity_ViewBinding {
  private GroupChatAvatarActivity target;

  public GroupChatAvatarActivity_ViewBinding(GroupChatAvatarActivity target, View source) {
    super(target, source);

    this.target = target;

    // Throws if the layout lacks this id.
    target.tvChangeAvatar = Utils.findRequiredView(source, R.id.tv_change_avatar, "field 'tvChangeAvatar'");
  }
}
