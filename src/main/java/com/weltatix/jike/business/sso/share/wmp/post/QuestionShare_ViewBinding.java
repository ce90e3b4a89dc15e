/*
 * Binds a QuestionShare's content text and illustration image by id, and nulls both on unbind.
 * Construction fails if either view is missing or has the wrong type.
 */
package com.weltatix.jike.business.sso.share.wmp.post;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class QuestionShare_ViewBinding implements Unbinder {
  private QuestionShare target;

  public QuestionShare_ViewBinding(QuestionShare target, View view) {
    this.target = target;

    target.tvContent = Utils.findRequiredViewAsType(view, R.id.tv_content, "field 'tvContent'", TextView.class);
    // The lookup uses the id name ivIllustration as it stands, and throws if that view is not an
    // ImageView.
    target.ivIllustration = Utils.findRequiredViewAsType(view, R.id.ivIllustration, "field 'ivIllustration'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    QuestionShare target = this.target;
    // Makes unbind single-use: the first call nulls target, and any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
    target.ivIllustration = null;
  }
}
