/*
 * ButterKnife binding that looks up the content and expand/collapse TextViews in the source view
 * by id and stores them in the target's fields. unbind clears those fields and the target
 * reference, and calling unbind a second time throws IllegalStateException.
 */
package com.weltatix.jike.view.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import io.belvinor.jellow.R;

public final class CollapseTextView_ViewBinding implements Unbinder {
  private CollapseTextView target;

  public CollapseTextView_ViewBinding(CollapseTextView target, View source) {
    this.target = target;

    target.tvContent = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.tvExpandOrCollapse = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_expand_or_collapse, "field 'tvExpandOrCollapse'", TextView.class);
  }

  @Override
  public void unbind() {
    CollapseTextView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
    target.tvExpandOrCollapse = null;
  }
}
