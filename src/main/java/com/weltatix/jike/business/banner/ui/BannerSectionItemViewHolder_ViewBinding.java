/*
 * Binds BannerSectionItemViewHolder views. The superclass constructor runs first and binds
 * ivBanner, then ivClose and layGradual are looked up by id in source; unbind clears these two
 * before the superclass clears its own.
 */
package com.weltatix.jike.business.banner.ui;

import android.view.View;

import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public class BannerSectionItemViewHolder_ViewBinding extends BannerViewHolder_ViewBinding {
  private BannerSectionItemViewHolder target;

  public BannerSectionItemViewHolder_ViewBinding(BannerSectionItemViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.ivClose = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose'");
    target.layGradual = Utils.findRequiredView(source, R.id.lay_gradual, "field 'layGradual'");
  }

  @Override
  public void unbind() {
    BannerSectionItemViewHolder target = this.target;
    // A second unbind throws here, before super.unbind is reached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivClose = null;
    target.layGradual = null;

    super.unbind();
  }
}
