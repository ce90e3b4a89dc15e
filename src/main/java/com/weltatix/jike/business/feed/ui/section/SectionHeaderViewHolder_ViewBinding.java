/*
 * Binds a section header's container, title and expandable menu views, and nulls them all on
 * unbind. It has no parent binding, so every lookup and reset lives here, and a repeated unbind
 * throws.
 */
package com.weltatix.jike.business.feed.ui.section;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class SectionHeaderViewHolder_ViewBinding implements Unbinder {
  private SectionHeaderViewHolder target;

  public SectionHeaderViewHolder_ViewBinding(SectionHeaderViewHolder target, View source) {
    this.target = target;

    // Container and expand menu are bound as plain Views, so only their presence is checked; the
    // title, icon and menu text must also match their widget types.
    target.layContainer = Utils.findRequiredView(source, R.id.lay_container, "field 'layContainer'");
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.expandMenu = Utils.findRequiredView(source, R.id.expand_menu, "field 'expandMenu'");
    target.ivMenu = Utils.findRequiredViewAsType(source, R.id.iv_menu, "field 'ivMenu'", ImageView.class);
    target.tvMenu = Utils.findRequiredViewAsType(source, R.id.tv_menu, "field 'tvMenu'", TextView.class);
  }

  @Override
  public void unbind() {
    SectionHeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layContainer = null;
    target.tvTitle = null;
    target.expandMenu = null;
    target.ivMenu = null;
    target.tvMenu = null;
  }
}
