/*
 * Extends the large-header binding by adding the repost text view and the referenced-message
 * layout on top of the header fields. Unbind clears these two fields, then delegates to the parent
 * to clear the header.
 */
package com.weltatix.jike.business.sso.share.wmp.post;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.weltatix.jike.view.widget.refer.MessageReferLayout;

import io.belvinor.jellow.R;

public final class RepostShare_ViewBinding extends PostLargeHeaderShare_ViewBinding {
  private RepostShare target;

  public RepostShare_ViewBinding(RepostShare target, View view) {
    // Binds screen name and subtitle through the parent before the repost-specific views are
    // looked up.
    super(target, view);

    this.target = target;

    target.tvRepost = Utils.findRequiredViewAsType(view, R.id.tv_repost, "field 'tvRepost'", TextView.class);
    target.layMsgRefer = Utils.findRequiredViewAsType(view, R.id.lay_msg_refer, "field 'layMsgRefer'", MessageReferLayout.class);
  }

  @Override
  public void unbind() {
    RepostShare target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvRepost = null;
    target.layMsgRefer = null;

    // Runs after this level's guard and clears, so the parent's own guard and header cleanup run
    // next.
    super.unbind();
  }
}
