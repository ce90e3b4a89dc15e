/*
 * Attaches a PostHeaderPresenter's avatar image and screen-name text to views found by id, and
 * releases both on unbind. Unbind must follow construction and may run only once.
 */
package com.weltatix.jike.business.sso.share.wmp;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class PostHeaderPresenter_ViewBinding implements Unbinder {
  private PostHeaderPresenter target;

  public PostHeaderPresenter_ViewBinding(PostHeaderPresenter target, View view) {
    this.target = target;

    target.ivAvatar = Utils.findRequiredViewAsType(view, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    // Throws if tv_screen_name is absent or not a TextView, naming tvScreenName in the message.
    target.tvScreenName = Utils.findRequiredViewAsType(view, R.id.tv_screen_name, "field 'tvScreenName'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    PostHeaderPresenter target = this.target;
    // Guards against a second unbind, since target becomes null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAvatar = null;
    target.tvScreenName = null;
  }
}
