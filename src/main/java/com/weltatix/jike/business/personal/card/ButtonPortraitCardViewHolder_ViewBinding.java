/*
 * Extends the base card binding with a container view and a TextView button for the button card
 * holder.
 */
package com.weltatix.jike.business.personal.card;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class ButtonPortraitCardViewHolder_ViewBinding extends BaseCardViewHolder_ViewBinding {
  private ButtonPortraitCardViewHolder target;

  public ButtonPortraitCardViewHolder_ViewBinding(ButtonPortraitCardViewHolder target,
      View source) {
    // Binds the title, subtitle and icon first; if one of them is missing, this throws before the
    // lookups below run.
    super(target, source);

    this.target = target;

    target.layContainer = Utils.findRequiredView(source, R.id.lay_container, "field 'layContainer'");
    target.btnCard = Utils.findRequiredViewAsType(source, R.id.tv_card_btn, "field 'btnCard'", TextView.class);
  }
}
