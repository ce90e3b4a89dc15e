/*
 * Binds an industry list row's content group, name text and right-hand icon, and nulls them on
 * unbind, which can run only once.
 */
package com.weltatix.jike.business.personal.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class IndustryViewHolder_ViewBinding implements Unbinder {
  private IndustryViewHolder target;

  public IndustryViewHolder_ViewBinding(IndustryViewHolder target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field when its id is absent or the view
    // has another class.
    target.layContent = Utils.findRequiredViewAsType(source, R.id.lay_content, "field 'layContent'", ViewGroup.class);
    target.industryName = Utils.findRequiredViewAsType(source, R.id.tv_industry_name, "field 'industryName'", TextView.class);
    target.ivRightIcon = Utils.findRequiredViewAsType(source, R.id.iv_right_icon, "field 'ivRightIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    IndustryViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields lets the null check catch a second unbind.
    this.target = null;

    target.layContent = null;
    target.industryName = null;
    target.ivRightIcon = null;
  }
}
