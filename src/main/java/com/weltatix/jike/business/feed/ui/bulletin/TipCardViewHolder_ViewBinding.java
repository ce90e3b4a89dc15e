/*
 * Binds the tip card's picture, title, content, close icon and button to the holder's fields by
 * looking each id up in the given root view. unbind sets the same fields back to null and clears
 * target, so a second unbind throws.
 */
package com.weltatix.jike.business.feed.ui.bulletin;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public class TipCardViewHolder_ViewBinding implements Unbinder {
  private TipCardViewHolder target;

  public TipCardViewHolder_ViewBinding(TipCardViewHolder target, View source) {
    this.target = target;

    // Lookups run in field order; the close icon is fetched as an ImageView, so a layout with
    // another view type at that id fails here.
    target.ivPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'ivPic'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
    target.tvButton = Utils.findRequiredViewAsType(source, R.id.tv_button, "field 'tvButton'", TextView.class);
  }

  @Override
  public void unbind() {
    TipCardViewHolder target = this.target;
    // Guards against double unbind: target is cleared just below, so only the first call gets past
    // this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPic = null;
    target.tvTitle = null;
    target.tvContent = null;
    target.ivClose = null;
    target.tvButton = null;
  }
}
