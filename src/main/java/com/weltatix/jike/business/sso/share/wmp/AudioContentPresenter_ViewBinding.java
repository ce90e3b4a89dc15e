/*
 * Connects an AudioContentPresenter's background, picture, title and author views to ids inside
 * the given view, and unbind releases them. The view passed in must contain all four ids, and
 * unbind may be called only once per binding.
 */
package com.weltatix.jike.business.sso.share.wmp;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class AudioContentPresenter_ViewBinding implements Unbinder {
  private AudioContentPresenter target;

  public AudioContentPresenter_ViewBinding(AudioContentPresenter target, View view) {
    this.target = target;

    // Each lookup throws, naming its field, if the id is missing or the widget is not the
    // requested ImageView or TextView type.
    target.ivBg = Utils.findRequiredViewAsType(view, R.id.iv_bg, "field 'ivBg'", ImageView.class);
    target.ivPic = Utils.findRequiredViewAsType(view, R.id.iv_pic, "field 'ivPic'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(view, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvAuthor = Utils.findRequiredViewAsType(view, R.id.tv_author, "field 'tvAuthor'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    AudioContentPresenter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind fail at the guard above.
    this.target = null;

    target.ivBg = null;
    target.ivPic = null;
    target.tvTitle = null;
    target.tvAuthor = null;
  }
}
