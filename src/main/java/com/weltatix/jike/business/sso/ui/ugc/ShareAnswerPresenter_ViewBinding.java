/*
 * Looks up the answer layout, picture and text views of a ShareAnswerPresenter inside one root
 * view and stores them in the presenter's fields, then sets those fields back to null in unbind.
 * The constructor does all the binding, and unbind can release it only once.
 */
package com.weltatix.jike.business.sso.ui.ugc;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class ShareAnswerPresenter_ViewBinding implements Unbinder {
  private ShareAnswerPresenter target;

  public ShareAnswerPresenter_ViewBinding(ShareAnswerPresenter target, View source) {
    this.target = target;

    target.layShareAnswer = Utils.findRequiredView(source, R.id.lay_share_answer, "field 'layShareAnswer'");
    target.ivAnswerPic = Utils.findRequiredViewAsType(source, R.id.iv_answer_pic, "field 'ivAnswerPic'", ImageView.class);
    target.tvAnswerContent = Utils.findRequiredViewAsType(source, R.id.tv_answer_content, "field 'tvAnswerContent'", TextView.class);
  }

  @Override
  public void unbind() {
    ShareAnswerPresenter target = this.target;
    // A second call finds target already null and throws, so the fields are never cleared twice
    // through the same binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layShareAnswer = null;
    target.ivAnswerPic = null;
    target.tvAnswerContent = null;
  }
}
