/*
 * Binds the info layout's title, description, hint, tip and divider views from its source view and
 * clears them on unbind, which may run only once.
 */
package com.weltatix.jike.business.personal.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class PersonalInfoLayout_ViewBinding implements Unbinder {
  private PersonalInfoLayout target;

  public PersonalInfoLayout_ViewBinding(PersonalInfoLayout target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    // The field line reads the view with id divider_line without a type, so any View there is
    // accepted.
    target.line = Utils.findRequiredView(source, R.id.divider_line, "field 'line'");
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
  }

  @Override
  public void unbind() {
    PersonalInfoLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before clearing, so a repeated unbind is caught by the null check.
    this.target = null;

    target.tvTitle = null;
    target.tvDescription = null;
    target.tvHint = null;
    target.line = null;
    target.tvTip = null;
  }
}
