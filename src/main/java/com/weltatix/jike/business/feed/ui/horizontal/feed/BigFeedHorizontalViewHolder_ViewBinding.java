/*
 * Adds the subtitle text view to the feed horizontal binding; the parent binds the title and,
 * through its own parent, the list container.
 */
package com.weltatix.jike.business.feed.ui.horizontal.feed;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class BigFeedHorizontalViewHolder_ViewBinding extends FeedHorizontalViewHolder_ViewBinding {
  private BigFeedHorizontalViewHolder target;

  public BigFeedHorizontalViewHolder_ViewBinding(BigFeedHorizontalViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.tvSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'tvSubtitle'", TextView.class);
  }

  @Override
  public void unbind() {
    BigFeedHorizontalViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSubtitle = null;

    // Clears the parent's title and then the container after this subtitle, walking up the chain.
    super.unbind();
  }
}
