/*
 * Extends the generic activity binder with the link-entry screen's navigation, input and scan
 * views, found by id in the source view and released on unbind, which may run once.
 */
package com.weltatix.jike.business.personalupdate.create.ui;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.Utils;

import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;

import io.belvinor.jellow.R;

public final class LinkInputActivity_ViewBinding extends RgGenericActivity_ViewBinding {
  private LinkInputActivity target;

  public LinkInputActivity_ViewBinding(LinkInputActivity target, View source) {
    // Base bindings are made before this class's seven lookups, and unbind reverses that order by
    // calling super last.
    super(target, source);
    this.target = target;

    target.ivNavClose = Utils.findRequiredView(source, R.id.iv_nav_close, "field 'ivNavClose'");
    target.tvAdd = Utils.findRequiredView(source, R.id.tv_add, "field 'tvAdd'");
    target.layInput = Utils.findRequiredView(source, R.id.lay_input, "field 'layInput'");
    target.ivCloseInput = Utils.findRequiredView(source, R.id.iv_close_input, "field 'ivCloseInput'");
    target.etInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etInput'", EditText.class);
    // popupAnchor is bound to the view with id popup_tip_anchor as a plain View; of these fields,
    // only etInput is checked against a specific class.
    target.popupAnchor = Utils.findRequiredView(source, R.id.popup_tip_anchor, "field 'popupAnchor'");
    target.ivScan = Utils.findRequiredView(source, R.id.iv_scan, "field 'ivScan'");
  }

  @Override
  public void unbind() {
    LinkInputActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivNavClose = null;
    target.tvAdd = null;
    target.layInput = null;
    target.ivCloseInput = null;
    target.etInput = null;
    target.popupAnchor = null;
    target.ivScan = null;

    super.unbind();
  }
}
