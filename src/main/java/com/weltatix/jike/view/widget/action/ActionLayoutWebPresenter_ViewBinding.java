/*
 * Binds five views of an ActionLayoutWebPresenter from a view tree into its fields, and unbind()
 * clears them again.
 */
package com.weltatix.jike.view.widget.action;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.widget.view.poptext.PopTextView;

import io.belvinor.jellow.R;

public final class ActionLayoutWebPresenter_ViewBinding implements Unbinder {
  private com.weltatix.jike.view.widget.action.ActionLayoutWebPresenter target;

  public ActionLayoutWebPresenter_ViewBinding(com.weltatix.jike.view.widget.action.ActionLayoutWebPresenter target,
      View source) {
    this.target = target;

    // Every lookup here is required, so the constructor throws if any of the five ids is missing,
    // or if tvPopularity or tvCommentCount has a non-matching type.
    target.ivLike = Utils.findRequiredView(source, R.id.iv_like, "field 'ivLike'");
    target.tvPopularity = Utils.findRequiredViewAsType(source, R.id.tv_popularity, "field 'tvPopularity'", PopTextView.class);
    target.ivComment = Utils.findRequiredView(source, R.id.iv_comment, "field 'ivComment'");
    target.tvCommentCount = Utils.findRequiredViewAsType(source, R.id.tv_comment_count, "field 'tvCommentCount'", TextView.class);
    target.layCollect = Utils.findRequiredView(source, R.id.lay_collect, "field 'layCollect'");
  }

  @Override
  public void unbind() {
    com.weltatix.jike.view.widget.action.ActionLayoutWebPresenter target = this.target;
    // The first call cleared target, so a second unbind() finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivLike = null;
    target.tvPopularity = null;
    target.ivComment = null;
    target.tvCommentCount = null;
    target.layCollect = null;
  }
}
