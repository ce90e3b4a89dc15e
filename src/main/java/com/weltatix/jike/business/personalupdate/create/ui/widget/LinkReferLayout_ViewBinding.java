/*
 * Finds the five child views of a LinkReferLayout in a source view by id and assigns them to the
 * layout's fields, clearing them again in unbind. Lookups run in the order written and each one is
 * required. The first missing or mistyped id stops construction with an exception that names that
 * field.
 */
package com.weltatix.jike.business.personalupdate.create.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.widget.view.shimmer.ShimmerFrameLayout;

import io.belvinor.jellow.R;

public final class LinkReferLayout_ViewBinding implements Unbinder {
  private LinkReferLayout target;

  public LinkReferLayout_ViewBinding(LinkReferLayout target, View source) {
    this.target = target;

    target.ivPic = Utils.findRequiredViewAsType(source, R.id.iv_link_pic, "field 'ivPic'", ImageView.class);
    // ivDelete is typed as a plain View, so only its presence is checked, not its class.
    target.ivDelete = Utils.findRequiredView(source, R.id.iv_link_delete, "field 'ivDelete'");
    // The type check is against the app's own ShimmerFrameLayout, so a stock FrameLayout at this
    // id fails.
    target.layShimmer = Utils.findRequiredViewAsType(source, R.id.lay_shimmer, "field 'layShimmer'", ShimmerFrameLayout.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tv_link_info, "field 'tvInfo'", TextView.class);
    target.ivMedia = Utils.findRequiredViewAsType(source, R.id.iv_media, "field 'ivMedia'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Clears all five fields set by the constructor. After this the layout must not use them.
    LinkReferLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivPic = null;
    target.ivDelete = null;
    target.layShimmer = null;
    target.tvInfo = null;
    target.ivMedia = null;
  }
}
