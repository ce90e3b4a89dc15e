/*
 * Looks up the dialog's views in the source view by resource id and stores them in the dialog's
 * fields, then clears those fields on unbind. The constructor binds everything, and unbind may run
 * only once, so the binder holds the dialog only between those two calls.
 */
package com.weltatix.jike.business.personal.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class ScreenNameEditDialog_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null here means the bindings have already been
   * released.
   */
  private ScreenNameEditDialog target;

  public ScreenNameEditDialog_ViewBinding(ScreenNameEditDialog target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent from source or the view
    // is not of the given class, so a layout mismatch shows up at bind time instead of as a later
    // null.
    target.ivBg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'ivBg'", ImageView.class);
    target.layContent = Utils.findRequiredView(source, R.id.lay_content, "field 'layContent'");
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    target.layInput = Utils.findRequiredView(source, R.id.lay_input, "field 'layInput'");
    target.etInput = Utils.findRequiredViewAsType(source, R.id.et_text, "field 'etInput'", EditText.class);
    target.ivClose = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose'");
    target.tvError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tvError'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btnCancel'", TextView.class);
    target.btnOk = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'btnOk'", TextView.class);
  }

  @Override
  public void unbind() {
    ScreenNameEditDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBg = null;
    target.layContent = null;
    target.tvTitle = null;
    target.tvTip = null;
    target.layInput = null;
    target.etInput = null;
    target.ivClose = null;
    target.tvError = null;
    target.progressBar = null;
    target.btnCancel = null;
    target.btnOk = null;
  }
}
