/*
 * Binds PostVideoShare's background image by id and clears it on unbind. The view must contain
 * iv_bg as an ImageView, and unbind may be called once.
 */
package com.weltatix.jike.business.sso.share.wmp.post;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class PostVideoShare_ViewBinding implements Unbinder {
  private PostVideoShare target;

  public PostVideoShare_ViewBinding(PostVideoShare target, View view) {
    this.target = target;

    target.ivBg = Utils.findRequiredViewAsType(view, R.id.iv_bg, "field 'ivBg'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    PostVideoShare target = this.target;
    // A repeated unbind throws here, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBg = null;
  }
}
