/*
 * Adds a required background ImageView to the story card bindings of the empty story card holder.
 */
package com.weltatix.jike.business.personal.card;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class EmptyStoryCardViewHolder_ViewBinding extends BaseStoryCardViewHolder_ViewBinding {
  private EmptyStoryCardViewHolder target;

  public EmptyStoryCardViewHolder_ViewBinding(EmptyStoryCardViewHolder target, View source) {
    // The shadows and title are bound first, through the base constructor.
    super(target, source);

    this.target = target;

    target.ivBackground = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'ivBackground'", ImageView.class);
  }
}
