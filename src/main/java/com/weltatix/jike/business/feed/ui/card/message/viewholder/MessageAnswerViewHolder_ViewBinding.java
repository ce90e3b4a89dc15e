/*
 * Adds the link info view to the shared action bar binding for answer messages. The constructor
 * calls super first, so the action bar is bound before the link info.
 */
package com.weltatix.jike.business.feed.ui.card.message.viewholder;

import android.view.View;

import butterknife.internal.Utils;

import com.weltatix.jike.business.feed.ui.widget.LinkInfoLayout;

import io.belvinor.jellow.R;

public class MessageAnswerViewHolder_ViewBinding extends AbsMessageViewHolder_ViewBinding {
  private MessageAnswerViewHolder target;

  public MessageAnswerViewHolder_ViewBinding(MessageAnswerViewHolder target, View source) {
    super(target, source);
    this.target = target;

    target.layLinkInfo = Utils.findRequiredViewAsType(source, R.id.lay_link_info, "field 'layLinkInfo'", LinkInfoLayout.class);
  }

  @Override
  public void unbind() {
    // This class keeps its own target, so the double-unbind check here is separate from the one in
    // the superclass.
    MessageAnswerViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layLinkInfo = null;

    // super.unbind runs last, after this class's field is cleared, and then clears the action bar
    // field.
    super.unbind();
  }
}
