/*
 * Adds the link info view to the shared action bar binding for question messages. super binds the
 * action bar before this class binds its own field.
 */
package com.weltatix.jike.business.feed.ui.card.message.viewholder;

import android.view.View;

import butterknife.internal.Utils;

import com.weltatix.jike.business.feed.ui.widget.LinkInfoLayout;

import io.belvinor.jellow.R;

public class MessageQuestionViewHolder_ViewBinding extends AbsMessageViewHolder_ViewBinding {
  private MessageQuestionViewHolder target;

  public MessageQuestionViewHolder_ViewBinding(MessageQuestionViewHolder target, View source) {
    super(target, source);
    this.target = target;

    target.layLinkInfo = Utils.findRequiredViewAsType(source, R.id.lay_link_info, "field 'layLinkInfo'", LinkInfoLayout.class);
  }

  @Override
  public void unbind() {
    // This class keeps its own target, so its double-unbind check is separate from the superclass
    // check.
    MessageQuestionViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layLinkInfo = null;

    // The superclass clears the action bar field only after this class has cleared the link info
    // field.
    super.unbind();
  }
}
