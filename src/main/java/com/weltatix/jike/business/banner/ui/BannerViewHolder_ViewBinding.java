/*
 * Binds the ivBanner field of a BannerViewHolder by looking up iv_banner in source, and releases
 * it on unbind; BannerSectionItemViewHolder_ViewBinding extends this to bind more views.
 */
package com.weltatix.jike.business.banner.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public class BannerViewHolder_ViewBinding implements Unbinder {
  private BannerViewHolder target;

  public BannerViewHolder_ViewBinding(BannerViewHolder target, View source) {
    this.target = target;

    // Fails if iv_banner is missing or is not an ImageView.
    target.ivBanner = Utils.findRequiredViewAsType(source, R.id.iv_banner, "field 'ivBanner'", ImageView.class);
  }

  @Override
  public void unbind() {
    BannerViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later unbind throw above.
    this.target = null;

    target.ivBanner = null;
  }
}
