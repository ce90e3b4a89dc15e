/*
 * Binds the title text view of a feed horizontal holder on top of the list container bound by its
 * parent, and is extended by the big feed binding.
 */
package com.weltatix.jike.business.feed.ui.horizontal.feed;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.weltatix.jike.business.feed.ui.horizontal.HorizontalListViewHolder_ViewBinding;

import io.belvinor.jellow.R;

public class FeedHorizontalViewHolder_ViewBinding extends HorizontalListViewHolder_ViewBinding {
  private FeedHorizontalViewHolder target;

  public FeedHorizontalViewHolder_ViewBinding(FeedHorizontalViewHolder target, View source) {
    // The parent binds the container first, so a missing container id fails before the title is
    // looked up.
    super(target, source);

    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    FeedHorizontalViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;

    super.unbind();
  }
}
