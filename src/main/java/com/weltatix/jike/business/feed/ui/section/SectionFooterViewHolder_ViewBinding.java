/*
 * Binds the footer title text view and clears it on unbind, and is extended by the search footer
 * binding.
 */
package com.weltatix.jike.business.feed.ui.section;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public class SectionFooterViewHolder_ViewBinding implements Unbinder {
  private SectionFooterViewHolder target;

  public SectionFooterViewHolder_ViewBinding(SectionFooterViewHolder target, View source) {
    this.target = target;

    // A missing or mistyped title view throws here, before the holder can use it.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    SectionFooterViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
  }
}
