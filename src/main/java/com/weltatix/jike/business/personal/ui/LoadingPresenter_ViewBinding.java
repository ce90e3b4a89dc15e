/*
 * Binds one loading view into a presenter and clears it on unbind.
 */
package com.weltatix.jike.business.personal.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class LoadingPresenter_ViewBinding implements Unbinder {
  private LoadingPresenter target;

  public LoadingPresenter_ViewBinding(LoadingPresenter target, View source) {
    this.target = target;

    // layLoading uses findRequiredView, which is given no expected view type.
    target.layLoading = Utils.findRequiredView(source, R.id.lay_loading, "field 'layLoading'");
  }

  @Override
  public void unbind() {
    LoadingPresenter target = this.target;
    // Guards against a second unbind, because target is nulled on the first call below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on the presenter's layLoading field is null.
    target.layLoading = null;
  }
}
