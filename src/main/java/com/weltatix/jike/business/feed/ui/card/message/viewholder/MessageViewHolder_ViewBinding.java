/*
 * Extends the shared action bar binding with the link info and top comment views for ordinary
 * message holders. The constructor runs super first, then binds its two fields, and unbind
 * reverses that order.
 */
package com.weltatix.jike.business.feed.ui.card.message.viewholder;

import android.view.View;

import butterknife.internal.Utils;

import com.weltatix.jike.business.comment.ui.widget.TopCommentLayout;
import com.weltatix.jike.business.feed.ui.widget.LinkInfoLayout;

import io.belvinor.jellow.R;

public class MessageViewHolder_ViewBinding extends AbsMessageViewHolder_ViewBinding {
  private MessageViewHolder target;

  public MessageViewHolder_ViewBinding(MessageViewHolder target, View source) {
    super(target, source);
    this.target = target;

    target.layLinkInfo = Utils.findRequiredViewAsType(source, R.id.lay_link_info, "field 'layLinkInfo'", LinkInfoLayout.class);
    target.layTopComment = Utils.findRequiredViewAsType(source, R.id.lay_top_comment, "field 'layTopComment'", TopCommentLayout.class);
  }

  @Override
  public void unbind() {
    // Holds its own target field, so this check and the superclass check each guard their own
    // clearing.
    MessageViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layLinkInfo = null;
    target.layTopComment = null;

    // Runs after this class's two fields are cleared, leaving the action bar to be cleared last.
    super.unbind();
  }
}
