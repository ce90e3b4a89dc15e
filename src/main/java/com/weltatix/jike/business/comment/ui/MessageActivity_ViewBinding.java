/*
 * Adds the sync checkbox and user action container to the comment list binding for the message
 * screen; cbSync uses the same resource id as in the comment detail binding.
 */
package com.weltatix.jike.business.comment.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class MessageActivity_ViewBinding extends CommentListActivity_ViewBinding {
  private MessageActivity target;

  public MessageActivity_ViewBinding(MessageActivity target, View source) {
    super(target, source);

    this.target = target;

    target.cbSync = Utils.findRequiredViewAsType(source, R.id.cb_sync_personal_update, "field 'cbSync'", CheckBox.class);
    target.layUserAction = Utils.findRequiredViewAsType(source, R.id.lay_user_action, "field 'layUserAction'", ViewGroup.class);
  }
}
