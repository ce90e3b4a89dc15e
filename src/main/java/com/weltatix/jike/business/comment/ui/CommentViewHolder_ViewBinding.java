/*
 * Binds the optional reply layout of a comment row after the base comment fields are bound.
 */
package com.weltatix.jike.business.comment.ui;

import android.view.View;

import butterknife.internal.Utils;

import com.weltatix.jike.business.comment.ui.widget.ReplyCommentLayout;

import io.belvinor.jellow.R;

public class CommentViewHolder_ViewBinding extends BaseCommentViewHolder_ViewBinding {
  private CommentViewHolder target;

  public CommentViewHolder_ViewBinding(CommentViewHolder target, View source) {
    super(target, source);

    this.target = target;

    // Returns null rather than throwing when the layout has no such view.
    target.layReplyComment = Utils.findOptionalViewAsType(source, R.id.lay_reply_comment, "field 'layReplyComment'", ReplyCommentLayout.class);
  }
}
