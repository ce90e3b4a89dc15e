/*
 * Binds the action bar shared by message view holders and clears it on unbind. The message holder
 * bindings below extend this class and call super first, so this field is set before theirs.
 */
package com.weltatix.jike.business.feed.ui.card.message.viewholder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.view.widget.action.ActionLayoutStub;

import io.belvinor.jellow.R;

public class AbsMessageViewHolder_ViewBinding implements Unbinder {
  private AbsMessageViewHolder target;

  public AbsMessageViewHolder_ViewBinding(AbsMessageViewHolder target, View source) {
    this.target = target;

    target.layAction = Utils.findRequiredViewAsType(source, R.id.lay_action, "field 'layAction'", ActionLayoutStub.class);
  }

  @Override
  public void unbind() {
    AbsMessageViewHolder target = this.target;
    // Throws on a second unbind, because target is cleared just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layAction = null;
  }
}
