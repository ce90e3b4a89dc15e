/*
 * Looks up the container view group for a horizontal list holder and nulls it on unbind; the
 * simple and feed horizontal bindings extend it.
 */
package com.weltatix.jike.business.feed.ui.horizontal;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public class HorizontalListViewHolder_ViewBinding implements Unbinder {
  private HorizontalListViewHolder target;

  public HorizontalListViewHolder_ViewBinding(HorizontalListViewHolder target, View source) {
    this.target = target;

    // The found view is cast to ViewGroup; a missing id or a view of another type throws at bind
    // time.
    target.layRvContainer = Utils.findRequiredViewAsType(source, R.id.lay_rv_container, "field 'layRvContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    HorizontalListViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layRvContainer = null;
  }
}
