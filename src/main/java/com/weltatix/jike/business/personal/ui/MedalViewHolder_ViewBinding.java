/*
 * Binds a medal row's MedalView, title text and time text, and nulls them on unbind; a second
 * unbind throws.
 */
package com.weltatix.jike.business.personal.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.business.personal.widget.MedalView;

import io.belvinor.jellow.R;

public final class MedalViewHolder_ViewBinding implements Unbinder {
  private MedalViewHolder target;

  public MedalViewHolder_ViewBinding(MedalViewHolder target, View source) {
    this.target = target;

    // The medal_view id must resolve to MedalView or a subclass, or this throws naming
    // 'medalView'.
    target.medalView = Utils.findRequiredViewAsType(source, R.id.medal_view, "field 'medalView'", MedalView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
  }

  @Override
  public void unbind() {
    MedalViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Set before the fields are cleared, so the binding holds no reference to the holder
    // afterwards.
    this.target = null;

    target.medalView = null;
    target.tvTitle = null;
    target.tvTime = null;
  }
}
