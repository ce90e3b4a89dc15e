/*
 * Binds the title text view of a section bulletin holder and nulls it on unbind; a second unbind
 * throws because the stored target is already cleared.
 */
package com.weltatix.jike.business.feed.ui.section;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class SectionBulletinViewHolder_ViewBinding implements Unbinder {
  private SectionBulletinViewHolder target;

  public SectionBulletinViewHolder_ViewBinding(SectionBulletinViewHolder target, View source) {
    this.target = target;

    // Throws at construction if the layout has no tv_title or it is not a TextView.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    SectionBulletinViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
  }
}
