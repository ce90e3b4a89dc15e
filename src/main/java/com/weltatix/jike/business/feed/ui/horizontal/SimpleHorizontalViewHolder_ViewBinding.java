/*
 * Extends the horizontal list binding with the container, the more view and the recommend title,
 * and is itself the parent of the banner binding. The constructor runs the parent lookups first,
 * and unbind clears this level's fields before calling the parent.
 */
package com.weltatix.jike.business.feed.ui.horizontal;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.weltatix.jike.core.click.view.NightRelativeLayout;

import io.belvinor.jellow.R;

public class SimpleHorizontalViewHolder_ViewBinding extends HorizontalListViewHolder_ViewBinding {
  private SimpleHorizontalViewHolder target;

  public SimpleHorizontalViewHolder_ViewBinding(SimpleHorizontalViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.layContainer = Utils.findRequiredViewAsType(source, R.id.lay_container, "field 'layContainer'", NightRelativeLayout.class);
    target.moreView = Utils.findRequiredView(source, R.id.more_view, "field 'moreView'");
    target.tvRecommendTitle = Utils.findRequiredViewAsType(source, R.id.tv_recommend_title, "field 'tvRecommendTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    SimpleHorizontalViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // A second unbind finds null here and throws; each level in the chain keeps its own typed
    // reference and its own check.
    this.target = null;

    target.layContainer = null;
    target.moreView = null;
    target.tvRecommendTitle = null;

    super.unbind();
  }
}
