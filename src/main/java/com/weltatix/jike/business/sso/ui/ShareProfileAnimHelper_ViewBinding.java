/*
 * Binds four views, the bottom menu, app bar, container and scroll view, onto a
 * ShareProfileAnimHelper. It implements Unbinder directly so those references can be cleared
 * again.
 */
package com.weltatix.jike.business.sso.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class ShareProfileAnimHelper_ViewBinding implements Unbinder {
  private ShareProfileAnimHelper target;

  public ShareProfileAnimHelper_ViewBinding(ShareProfileAnimHelper target, View source) {
    this.target = target;

    target.layBottomMenu = Utils.findRequiredView(source, R.id.lay_bottom_menu, "field 'layBottomMenu'");
    target.appbar = Utils.findRequiredView(source, R.id.appbar, "field 'appbar'");
    target.layContainer = Utils.findRequiredView(source, R.id.lay_container, "field 'layContainer'");
    target.scrollView = Utils.findRequiredView(source, R.id.scroll_view, "field 'scrollView'");
  }

  @Override
  public void unbind() {
    ShareProfileAnimHelper target = this.target;
    // A second unbind throws, because the first call sets target to null. Clearing the four fields
    // drops the helper's references to the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layBottomMenu = null;
    target.appbar = null;
    target.layContainer = null;
    target.scrollView = null;
  }
}
