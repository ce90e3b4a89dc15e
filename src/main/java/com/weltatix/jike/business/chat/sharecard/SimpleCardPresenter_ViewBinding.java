/*
 * Binds three typed views into a SimpleCardPresenter's fields: tv_title and tv_description as
 * TextView, and iv_pic as ImageView. unbind nulls them and drops the target, so a second call
 * throws.
 */
package com.weltatix.jike.business.chat.sharecard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class SimpleCardPresenter_ViewBinding implements Unbinder {
  private SimpleCardPresenter target;

  public SimpleCardPresenter_ViewBinding(SimpleCardPresenter target, View source) {
    this.target = target;

    // Binding stops at the first missing or wrongly typed view, leaving later fields unset.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.ivPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'ivPic'", ImageView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    SimpleCardPresenter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.ivPic = null;
    target.tvDescription = null;
  }
}
