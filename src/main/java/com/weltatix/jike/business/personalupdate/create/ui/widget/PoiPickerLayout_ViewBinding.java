/*
 * Binds a PoiPickerLayout's text view and container to views found by id in a source view, and
 * sets both back to null in unbind.
 */
package com.weltatix.jike.business.personalupdate.create.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class PoiPickerLayout_ViewBinding implements Unbinder {
  private PoiPickerLayout target;

  public PoiPickerLayout_ViewBinding(PoiPickerLayout target, View source) {
    this.target = target;

    target.tvPoi = Utils.findRequiredViewAsType(source, R.id.tv_poi, "field 'tvPoi'", TextView.class);
    // Any ViewGroup subclass is accepted at lay_container, since the type check is against
    // ViewGroup.
    target.layContainer = Utils.findRequiredViewAsType(source, R.id.lay_container, "field 'layContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    PoiPickerLayout target = this.target;
    // Throws when the target captured at construction is null. Otherwise both fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvPoi = null;
    target.layContainer = null;
  }
}
