/*
 * Fills the view fields of a ShareQuestionPresenter from one root view and sets them back to null
 * in unbind. Lookups run top to bottom. The first missing ID stops the constructor with an
 * IllegalStateException that names the field, and fields assigned before it stay set. Unbind works
 * once per binding.
 */
package com.weltatix.jike.business.sso.ui.ugc;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class ShareQuestionPresenter_ViewBinding implements Unbinder {
  private ShareQuestionPresenter target;

  public ShareQuestionPresenter_ViewBinding(ShareQuestionPresenter target, View source) {
    this.target = target;

    // ivQuestionIcon, layQuestionContent and layQr come from findRequiredView with no type, so any
    // View class satisfies them. The others are cast to TextView or ImageView, and the lookup
    // throws if the layout holds another class.
    target.ivQuestionIcon = Utils.findRequiredView(source, R.id.iv_question_icon, "field 'ivQuestionIcon'");
    target.tvQuestionTitle = Utils.findRequiredViewAsType(source, R.id.tv_question_title, "field 'tvQuestionTitle'", TextView.class);
    target.layQuestionContent = Utils.findRequiredView(source, R.id.lay_question_content, "field 'layQuestionContent'");
    target.tvQuestionContent = Utils.findRequiredViewAsType(source, R.id.tv_question_content, "field 'tvQuestionContent'", TextView.class);
    target.ivQuestionPic = Utils.findRequiredViewAsType(source, R.id.iv_question_pic, "field 'ivQuestionPic'", ImageView.class);
    target.tvQrTitle = Utils.findRequiredViewAsType(source, R.id.tv_qr_title, "field 'tvQrTitle'", TextView.class);
    target.layQr = Utils.findRequiredView(source, R.id.lay_qr, "field 'layQr'");
  }

  @Override
  public void unbind() {
    ShareQuestionPresenter target = this.target;
    // this.target is cleared before the fields, so a repeat call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivQuestionIcon = null;
    target.tvQuestionTitle = null;
    target.layQuestionContent = null;
    target.tvQuestionContent = null;
    target.ivQuestionPic = null;
    target.tvQrTitle = null;
    target.layQr = null;
  }
}
