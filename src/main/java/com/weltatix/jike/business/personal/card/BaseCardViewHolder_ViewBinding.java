/*
 * Looks up a card view holder's title, subtitle and icon views in the given source view and stores
 * them in the holder's fields; unbind later nulls all three.
 */
package com.weltatix.jike.business.personal.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public class BaseCardViewHolder_ViewBinding implements Unbinder {
  private BaseCardViewHolder target;

  public BaseCardViewHolder_ViewBinding(BaseCardViewHolder target, View source) {
    this.target = target;

    // Throws IllegalStateException naming the field if the id is missing or the view is not a
    // TextView.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'tvSubtitle'", TextView.class);
    // Unlike the two lines above, this uses findOptionalViewAsType, so the icon may be absent.
    target.ivIcon = Utils.findOptionalViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    BaseCardViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding instance can be
    // unbound only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvSubtitle = null;
    target.ivIcon = null;
  }
}
