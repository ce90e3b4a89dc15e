/*
 * Adds an icon image view to the section footer binding, whose title lookup runs first in the
 * constructor.
 */
package com.weltatix.jike.business.feed.ui.section;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class SectionSearchFooterViewHolder_ViewBinding extends SectionFooterViewHolder_ViewBinding {
  private SectionSearchFooterViewHolder target;

  public SectionSearchFooterViewHolder_ViewBinding(SectionSearchFooterViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    SectionSearchFooterViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivIcon = null;

    // The footer's title is cleared after the icon, and the footer's own null check guards its
    // part of the unbind.
    super.unbind();
  }
}
