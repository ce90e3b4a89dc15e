/*
 * Adds PopularPersonalUpdateActivity's container to the base activity binding. The constructor
 * runs the superclass binding and then finds lay_container. unbind clears the target reference,
 * then the container field, then the superclass fields.
 */
package com.weltatix.jike.business.personalupdate.ui;

import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;

import io.belvinor.jellow.R;

public final class PopularPersonalUpdateActivity_ViewBinding extends RgGenericActivity_ViewBinding {
  private PopularPersonalUpdateActivity target;

  public PopularPersonalUpdateActivity_ViewBinding(PopularPersonalUpdateActivity target,
      View source) {
    super(target, source);

    // Assigned after super, so the base fields are already bound before this class's own lookup
    // runs.
    this.target = target;

    target.layContainer = Utils.findRequiredViewAsType(source, R.id.lay_container, "field 'layContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    PopularPersonalUpdateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the reference first means any later unbind call hits the IllegalStateException
    // above.
    this.target = null;

    target.layContainer = null;

    super.unbind();
  }
}
