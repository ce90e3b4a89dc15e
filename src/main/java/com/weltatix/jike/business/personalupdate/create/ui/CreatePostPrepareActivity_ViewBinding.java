/*
 * Extends the generic activity binder to look up the prepare screen's root, back button, picture
 * and ok/cancel views by id, and to release them on unbind.
 */
package com.weltatix.jike.business.personalupdate.create.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;

import io.belvinor.jellow.R;

public final class CreatePostPrepareActivity_ViewBinding extends RgGenericActivity_ViewBinding {
  private CreatePostPrepareActivity target;

  public CreatePostPrepareActivity_ViewBinding(CreatePostPrepareActivity target, View source) {
    // The base binder runs first, so its bindings are in place before this class adds the
    // screen-specific ones.
    super(target, source);
    this.target = target;

    target.layRoot = Utils.findRequiredView(source, R.id.lay_root, "field 'layRoot'");
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageButton.class);
    target.ivPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'ivPic'", ImageView.class);
    target.layOk = Utils.findRequiredView(source, R.id.lay_ok, "field 'layOk'");
    target.tvOk = Utils.findRequiredViewAsType(source, R.id.tv_ok, "field 'tvOk'", TextView.class);
    target.layCancel = Utils.findRequiredView(source, R.id.lay_cancel, "field 'layCancel'");
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
  }

  @Override
  public void unbind() {
    // This class keeps its own target reference, separate from the base binder's, and the null
    // check guards only the fields cleared below.
    CreatePostPrepareActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layRoot = null;
    target.ivBack = null;
    target.ivPic = null;
    target.layOk = null;
    target.tvOk = null;
    target.layCancel = null;
    target.tvCancel = null;

    // Own fields and reference are cleared before delegating, so the base release runs last, the
    // reverse of construction.
    super.unbind();
  }
}
