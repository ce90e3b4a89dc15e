/*
 * Looks up six child views of a CreatePersonalUpdateLayout inside a given source view by resource
 * id and stores them in the layout's fields, then sets those fields back to null when unbind is
 * called. The constructor must run before the layout reads any of these fields. Each lookup is
 * required, so a source view missing one of the ids fails at construction and never leaves a null
 * field behind.
 */
package com.weltatix.jike.business.personalupdate.create.ui.widget;

import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class CreatePersonalUpdateLayout_ViewBinding implements Unbinder {
  private CreatePersonalUpdateLayout target;

  public CreatePersonalUpdateLayout_ViewBinding(CreatePersonalUpdateLayout target, View source) {
    this.target = target;

    // layBar and scrollView keep the plain View type, so only their presence is checked. The other
    // four lookups also verify the found view's class and throw if it differs.
    target.layBar = Utils.findRequiredView(source, R.id.lay_bar, "field 'layBar'");
    target.layOptionContainer = Utils.findRequiredViewAsType(source, R.id.lay_bar_option_container, "field 'layOptionContainer'", FrameLayout.class);
    target.etInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etInput'", EditText.class);
    target.layExtraContainer = Utils.findRequiredViewAsType(source, R.id.lay_extra_container, "field 'layExtraContainer'", FrameLayout.class);
    target.scrollView = Utils.findRequiredView(source, R.id.scroll_view, "field 'scrollView'");
    // The stub is stored as found. Inflating a ViewStub replaces it in the hierarchy, so after
    // inflation this field still refers to the stub, not to the inflated view.
    target.viewStubAboveBar = Utils.findRequiredViewAsType(source, R.id.view_stub_above_bar, "field 'viewStubAboveBar'", ViewStub.class);
  }

  @Override
  public void unbind() {
    // Throws when the target captured at construction is null. Otherwise it drops all six view
    // references.
    CreatePersonalUpdateLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layBar = null;
    target.layOptionContainer = null;
    target.etInput = null;
    target.layExtraContainer = null;
    target.scrollView = null;
    target.viewStubAboveBar = null;
  }
}
