/*
 * Binds the action views of an ActionLayoutPresenter from a view tree: the constructor stores each
 * view found by id in the target's fields, and unbind() nulls them and drops the target, so it can
 * run only once.
 */
package com.weltatix.jike.view.widget.action;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.widget.view.poptext.PopTextView;

import io.belvinor.jellow.R;

public final class ActionLayoutPresenter_ViewBinding implements Unbinder {
  private ActionLayoutPresenter target;

  public ActionLayoutPresenter_ViewBinding(ActionLayoutPresenter target, View source) {
    this.target = target;

    // A plain findViewById is used here, so a layout without iv_like, iv_vote or iv_more leaves
    // that field null instead of failing.
    target.ivLike = source.findViewById(R.id.iv_like);
    target.ivVote = source.findViewById(R.id.iv_vote);
    target.ivMore = source.findViewById(R.id.iv_more);
    // Required lookups throw when the id is missing or the view has another type, and the quoted
    // field name goes into that error.
    target.tvPopularity = Utils.findRequiredViewAsType(source, R.id.tv_popularity, "field 'tvPopularity'", PopTextView.class);
    target.ivComment = Utils.findRequiredView(source, R.id.iv_comment, "field 'ivComment'");
    target.tvCommentCount = Utils.findRequiredViewAsType(source, R.id.tv_comment_count, "field 'tvCommentCount'", TextView.class);
    target.ivRepost = Utils.findRequiredView(source, R.id.iv_repost, "field 'ivRepost'");
    target.tvRepostShareCount = Utils.findRequiredViewAsType(source, R.id.tv_share_count, "field 'tvRepostShareCount'", TextView.class);
  }

  @Override
  public void unbind() {
    ActionLayoutPresenter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivLike = null;
    target.ivVote = null;
    target.ivMore = null;
    target.tvPopularity = null;
    target.ivComment = null;
    target.tvCommentCount = null;
    target.ivRepost = null;
    target.tvRepostShareCount = null;
  }
}
