/*
 * Binds the single tvPoi TextView of a ShareUgcPoiPresenter from a root view and clears it in
 * unbind, which may run only once. The constructor throws if R.id.tv_poi is missing or is not a
 * TextView.
 */
package com.weltatix.jike.business.sso.ui.ugc;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class ShareUgcPoiPresenter_ViewBinding implements Unbinder {
  private ShareUgcPoiPresenter target;

  public ShareUgcPoiPresenter_ViewBinding(ShareUgcPoiPresenter target, View source) {
    this.target = target;

    target.tvPoi = Utils.findRequiredViewAsType(source, R.id.tv_poi, "field 'tvPoi'", TextView.class);
  }

  @Override
  public void unbind() {
    ShareUgcPoiPresenter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPoi = null;
  }
}
