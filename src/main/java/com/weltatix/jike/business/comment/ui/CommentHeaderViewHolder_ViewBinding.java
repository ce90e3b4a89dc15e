/*
 * Extends the comment row binding for a header row, adding a mask view, an invalid-state label and
 * a view-source label; the constructor chain binds the base comment fields first, then the
 * optional reply layout, then these.
 */
package com.weltatix.jike.business.comment.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public class CommentHeaderViewHolder_ViewBinding extends CommentViewHolder_ViewBinding {
  private CommentHeaderViewHolder target;

  public CommentHeaderViewHolder_ViewBinding(CommentHeaderViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.gradualMask = Utils.findRequiredView(source, R.id.gradual_mask, "field 'gradualMask'");
    target.tvInvalid = Utils.findRequiredViewAsType(source, R.id.tv_invalid, "field 'tvInvalid'", TextView.class);
    target.tvViewSourceMsg = Utils.findRequiredViewAsType(source, R.id.tv_view_source_msg, "field 'tvViewSourceMsg'", TextView.class);
  }
}
