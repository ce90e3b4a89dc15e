/*
 * Looks up the picture, content and button views of the large tip card by id and assigns them to
 * the holder's fields. unbind nulls those fields and the stored target, so it works only once.
 */
package com.weltatix.jike.business.feed.ui.bulletin;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class TipCardLargeViewHolder_ViewBinding implements Unbinder {
  private TipCardLargeViewHolder target;

  /**
   * The view ids must exist in source with the given types, or the lookup fails naming the field
   * in quotes.
   */
  public TipCardLargeViewHolder_ViewBinding(TipCardLargeViewHolder target, View source) {
    this.target = target;

    target.ivPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'ivPic'", ImageView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.tvButton = Utils.findRequiredViewAsType(source, R.id.tv_button, "field 'tvButton'", TextView.class);
  }

  @Override
  public void unbind() {
    TipCardLargeViewHolder target = this.target;
    // target becomes null after the first unbind, so a repeat call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPic = null;
    target.tvContent = null;
    target.tvButton = null;
  }
}
