/*
 * Binds the views of a functional card holder with no parent binding, so unbind clears all eight
 * fields itself and calls no super. Seven lookups are required and throw on a missing id or wrong
 * type; one is optional.
 */
package com.weltatix.jike.business.feed.ui.horizontal.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public class FunctionalCardViewHolder_ViewBinding implements Unbinder {
  private FunctionalCardViewHolder target;

  public FunctionalCardViewHolder_ViewBinding(FunctionalCardViewHolder target, View source) {
    this.target = target;

    // Bound as a plain View, so no type check applies; only its presence is required.
    target.ivClose = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose'");
    target.ivPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'ivPic'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.tvLeftAction = Utils.findRequiredViewAsType(source, R.id.tv_left_action, "field 'tvLeftAction'", TextView.class);
    target.tvRightAction = Utils.findRequiredViewAsType(source, R.id.tv_right_action, "field 'tvRightAction'", TextView.class);
    target.layContainer = Utils.findRequiredView(source, R.id.lay_container, "field 'layContainer'");
    // Plain findViewById returns null when the layout has no such id, so viewLocationHelper may be
    // null and code using it has to check.
    target.viewLocationHelper = source.findViewById(R.id.view_location_helper);
  }

  @Override
  public void unbind() {
    FunctionalCardViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivClose = null;
    target.ivPic = null;
    target.tvTitle = null;
    target.tvContent = null;
    target.tvLeftAction = null;
    target.tvRightAction = null;
    target.layContainer = null;
    target.viewLocationHelper = null;
  }
}
