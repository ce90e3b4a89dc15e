/*
 * Binds the avatar, group avatar, name and divider views of a simpler conversation row, using the
 * same look-up-then-clear pattern as the full conversation holder binding. The class is not final,
 * so it may be extended.
 */
package com.weltatix.jike.business.chat.ui.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.widget.view.badge.BadgeImageView;

import io.belvinor.jellow.R;

public class SimpleConversationViewHolder_ViewBinding implements Unbinder {
  private SimpleConversationViewHolder target;

  public SimpleConversationViewHolder_ViewBinding(SimpleConversationViewHolder target, View source) {
    this.target = target;

    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", BadgeImageView.class);
    target.groupAvatar = Utils.findRequiredViewAsType(source, R.id.group_avatar, "field 'groupAvatar'", GroupChatAvatarView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    // The divider is taken as a plain View with no type check.
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
  }

  @Override
  public void unbind() {
    SimpleConversationViewHolder target = this.target;
    // A second unbind reaches this throw, since the line below nulled the target on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAvatar = null;
    target.groupAvatar = null;
    target.tvName = null;
    target.divider = null;
  }
}
