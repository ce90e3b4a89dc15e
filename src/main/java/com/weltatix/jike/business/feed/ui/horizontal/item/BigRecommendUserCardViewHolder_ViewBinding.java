/*
 * Adds a content text and a list of three pictures to the recommend user card binding, which in
 * turn builds on the user holder binding.
 */
package com.weltatix.jike.business.feed.ui.horizontal.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public class BigRecommendUserCardViewHolder_ViewBinding extends RecommendUserCardViewHolder_ViewBinding {
  private BigRecommendUserCardViewHolder target;

  public BigRecommendUserCardViewHolder_ViewBinding(BigRecommendUserCardViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    // Each picture lookup throws on a missing id rather than returning null, so the filtered list
    // always holds three views, in the order pic 1, 2, 3.
    target.ivPics = Utils.listFilteringNull(new ImageView[]{Utils.findRequiredViewAsType(source, R.id.iv_pic_1, "field 'ivPics'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.iv_pic_2, "field 'ivPics'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.iv_pic_3, "field 'ivPics'", ImageView.class)});
  }

  @Override
  public void unbind() {
    BigRecommendUserCardViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
    target.ivPics = null;

    super.unbind();
  }
}
