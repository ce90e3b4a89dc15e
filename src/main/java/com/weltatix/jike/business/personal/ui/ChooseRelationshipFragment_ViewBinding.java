/*
 * Binds a fragment's container ViewGroup and delete view from its root view and releases both on
 * unbind, which can run only once per binding.
 */
package com.weltatix.jike.business.personal.ui;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class ChooseRelationshipFragment_ViewBinding implements Unbinder {
  private ChooseRelationshipFragment target;

  public ChooseRelationshipFragment_ViewBinding(ChooseRelationshipFragment target, View source) {
    this.target = target;

    // Throws if lay_container is missing or is not a ViewGroup.
    target.layContainer = Utils.findRequiredViewAsType(source, R.id.lay_container, "field 'layContainer'", ViewGroup.class);
    // layDelete uses findRequiredView with no expected type, unlike the ViewGroup container above.
    target.layDelete = Utils.findRequiredView(source, R.id.lay_delete, "field 'layDelete'");
  }

  @Override
  public void unbind() {
    ChooseRelationshipFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes the check above reject any later unbind with
    // IllegalStateException.
    this.target = null;

    target.layContainer = null;
    target.layDelete = null;
  }
}
