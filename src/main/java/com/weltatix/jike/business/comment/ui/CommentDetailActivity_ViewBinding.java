/*
 * Adds the sync checkbox and order label of the comment detail screen on top of the comment list
 * binding, whose constructor first binds the refresh layout, input and toolbar title.
 */
package com.weltatix.jike.business.comment.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class CommentDetailActivity_ViewBinding extends CommentListActivity_ViewBinding {
  private CommentDetailActivity target;

  public CommentDetailActivity_ViewBinding(CommentDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    target.cbSync = Utils.findRequiredViewAsType(source, R.id.cb_sync_personal_update, "field 'cbSync'", CheckBox.class);
    target.tvOrder = Utils.findRequiredViewAsType(source, R.id.tv_order, "field 'tvOrder'", TextView.class);
  }
}
