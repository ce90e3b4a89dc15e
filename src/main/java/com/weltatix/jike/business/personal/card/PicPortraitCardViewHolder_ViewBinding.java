/*
 * Binds the picture card holder's container and picture container after the base card views.
 */
package com.weltatix.jike.business.personal.card;

import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class PicPortraitCardViewHolder_ViewBinding extends BaseCardViewHolder_ViewBinding {
  private PicPortraitCardViewHolder target;

  public PicPortraitCardViewHolder_ViewBinding(PicPortraitCardViewHolder target, View source) {
    // The base constructor sets the title, subtitle and optional icon before these two lookups.
    super(target, source);

    this.target = target;

    target.layContainer = Utils.findRequiredView(source, R.id.lay_container, "field 'layContainer'");
    // The picture container must be a ViewGroup in the layout, or this throws
    // IllegalStateException.
    target.layPicContainer = Utils.findRequiredViewAsType(source, R.id.lay_pic_container, "field 'layPicContainer'", ViewGroup.class);
  }
}
