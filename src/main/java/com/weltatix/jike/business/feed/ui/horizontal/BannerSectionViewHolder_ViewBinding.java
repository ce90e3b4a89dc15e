/*
 * Binds the banner holder's title layout and divider on top of the views bound by the parent
 * binding. It clears them in unbind before handing off to the parent.
 */
package com.weltatix.jike.business.feed.ui.horizontal;

import android.view.View;

import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class BannerSectionViewHolder_ViewBinding extends SimpleHorizontalViewHolder_ViewBinding {
  private BannerSectionViewHolder target;

  public BannerSectionViewHolder_ViewBinding(BannerSectionViewHolder target, View source) {
    super(target, source);

    this.target = target;

    // Throws at construction if the layout lacks this id, so a banner layout without the title row
    // fails here.
    target.layTitle = Utils.findRequiredView(source, R.id.lay_title, "field 'layTitle'");
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
  }

  @Override
  public void unbind() {
    BannerSectionViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layTitle = null;
    target.divider = null;

    super.unbind();
  }
}
