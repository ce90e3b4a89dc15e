/*
 * Looks up PostPicShare's picture view by id when constructed and clears it on unbind, so the view
 * is not retained.
 */
package com.weltatix.jike.business.sso.share.wmp.post;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public class PostPicShare_ViewBinding implements Unbinder {
  private PostPicShare target;

  public PostPicShare_ViewBinding(PostPicShare target, View view) {
    this.target = target;

    target.ivPic = Utils.findRequiredViewAsType(view, R.id.iv_pic, "field 'ivPic'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    PostPicShare target = this.target;
    // Rejects a second unbind, since target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPic = null;
  }
}
