/*
 * Fills a conversation row holder's view fields by looking each one up in the row view by resource
 * id and checking its type, and later clears them. The constructor must run before unbind, which
 * nulls every field it set. unbind may be called only once: a second call throws because the
 * target reference is already gone.
 */
package com.weltatix.jike.business.chat.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.widget.view.CircleTextView;
import com.weltatix.jike.widget.view.badge.BadgeImageView;

import io.belvinor.jellow.R;

public final class ConversationViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and the first unbind; null afterwards marks the bindings as
   * cleared.
   */
  private ConversationViewHolder target;

  public ConversationViewHolder_ViewBinding(ConversationViewHolder target, View source) {
    this.target = target;

    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    // A missing view, or one of another class, makes this throw with the field named in the
    // message.
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", BadgeImageView.class);
    target.groupAvatar = Utils.findRequiredViewAsType(source, R.id.group_avatar, "field 'groupAvatar'", GroupChatAvatarView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvDatetime = Utils.findRequiredViewAsType(source, R.id.tv_datetime, "field 'tvDatetime'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
    target.tvUnreadCount = Utils.findRequiredViewAsType(source, R.id.tv_unread_count, "field 'tvUnreadCount'", ChatUnreadView.class);
    target.tvUnreadDot = Utils.findRequiredViewAsType(source, R.id.tv_unread_dot, "field 'tvUnreadDot'", CircleTextView.class);
    target.ivNoDisturb = Utils.findRequiredViewAsType(source, R.id.iv_no_disturb, "field 'ivNoDisturb'", ImageView.class);
    target.tvDebugInfo = Utils.findRequiredViewAsType(source, R.id.tv_debug_info, "field 'tvDebugInfo'", TextView.class);
  }

  @Override
  public void unbind() {
    ConversationViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeated unbind fails at the check above instead of nulling
    // them again.
    this.target = null;

    target.divider = null;
    target.ivAvatar = null;
    target.groupAvatar = null;
    target.tvName = null;
    target.tvDatetime = null;
    target.tvDescription = null;
    target.tvUnreadCount = null;
    target.tvUnreadDot = null;
    target.ivNoDisturb = null;
    target.tvDebugInfo = null;
  }
}
