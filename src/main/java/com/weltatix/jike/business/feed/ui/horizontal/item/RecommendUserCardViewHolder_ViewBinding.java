/*
 * Adds the root layout and close view of a recommend user card to the user holder binding it
 * extends, and is the parent of the big card binding.
 */
package com.weltatix.jike.business.feed.ui.horizontal.item;

import android.view.View;

import butterknife.internal.Utils;

import com.weltatix.jike.business.user.ui.AbsUserViewHolder_ViewBinding;

import io.belvinor.jellow.R;

public class RecommendUserCardViewHolder_ViewBinding extends AbsUserViewHolder_ViewBinding {
  private RecommendUserCardViewHolder target;

  public RecommendUserCardViewHolder_ViewBinding(RecommendUserCardViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.layRoot = Utils.findRequiredView(source, R.id.lay_root, "field 'layRoot'");
    target.ivClose = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose'");
  }

  @Override
  public void unbind() {
    RecommendUserCardViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layRoot = null;
    target.ivClose = null;

    // The user holder binding clears its own fields after this level's are nulled.
    super.unbind();
  }
}
