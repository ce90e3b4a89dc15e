/*
 * Binds the views shared by comment rows: author avatar and name, comment text, like icon, count
 * and tap area, time and picture grid, plus an optional divider line. The comment holder bindings
 * extend this class and call its constructor first, so these fields are set before their own
 * lookups run. unbind nulls the fields listed here, once.
 */
package com.weltatix.jike.business.comment.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.view.widget.grid.GridPicItemView;
import com.weltatix.jike.widget.view.poptext.PopTextView;
import com.weltatix.jike.widget.view.slicetext.SliceTextView;

import io.belvinor.jellow.R;

public class BaseCommentViewHolder_ViewBinding implements Unbinder {
  private BaseCommentViewHolder target;

  public BaseCommentViewHolder_ViewBinding(BaseCommentViewHolder target, View source) {
    this.target = target;

    target.ivCommentAvatar = Utils.findRequiredViewAsType(source, R.id.iv_comment_avatar, "field 'ivCommentAvatar'", ImageView.class);
    target.stvUsername = Utils.findRequiredViewAsType(source, R.id.stv_username, "field 'stvUsername'", TextView.class);
    target.stvCommentContent = Utils.findRequiredViewAsType(source, R.id.stv_comment_content, "field 'stvCommentContent'", SliceTextView.class);
    target.ivLikeIcon = Utils.findRequiredViewAsType(source, R.id.iv_like_icon, "field 'ivLikeIcon'", ImageView.class);
    target.tvCommentLikeCount = Utils.findRequiredViewAsType(source, R.id.tv_comment_like_count, "field 'tvCommentLikeCount'", PopTextView.class);
    // The tap area is bound as a plain View, so any view type in the layout is accepted.
    target.layLikeClickArea = Utils.findRequiredView(source, R.id.lay_like_click_area, "field 'layLikeClickArea'");
    target.tvCommentTime = Utils.findRequiredViewAsType(source, R.id.tv_comment_time, "field 'tvCommentTime'", TextView.class);
    target.layPicGrid = Utils.findRequiredViewAsType(source, R.id.lay_pic_grid, "field 'layPicGrid'", GridPicItemView.class);
    // Unlike the other lookups this does not throw; a layout without the divider leaves
    // dividerLine null, so code using it must check for null.
    target.dividerLine = source.findViewById(R.id.divider_line);
  }

  @Override
  public void unbind() {
    BaseCommentViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCommentAvatar = null;
    target.stvUsername = null;
    target.stvCommentContent = null;
    target.ivLikeIcon = null;
    target.tvCommentLikeCount = null;
    target.layLikeClickArea = null;
    target.tvCommentTime = null;
    target.layPicGrid = null;
    target.dividerLine = null;
  }
}
