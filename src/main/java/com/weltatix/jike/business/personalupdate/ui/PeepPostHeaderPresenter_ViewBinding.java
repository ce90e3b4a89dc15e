/*
 * Binds the three header views of a PeepPostHeaderPresenter (back icon, screen-name text and
 * follow button) from a source view, and clears them on unbind.
 */
package com.weltatix.jike.business.personalupdate.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.view.widget.FollowButton;

import io.belvinor.jellow.R;

public final class PeepPostHeaderPresenter_ViewBinding implements Unbinder {
  private PeepPostHeaderPresenter target;

  public PeepPostHeaderPresenter_ViewBinding(PeepPostHeaderPresenter target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack'");
    // The field name differs from the id: tvScreenName is read from R.id.tv_title, so renaming
    // either side means updating this mapping.
    target.tvScreenName = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvScreenName'", TextView.class);
    // The type check is against the app's FollowButton, so the view at btn_follow must be that
    // class or a subclass of it.
    target.btnFollow = Utils.findRequiredViewAsType(source, R.id.btn_follow, "field 'btnFollow'", FollowButton.class);
  }

  @Override
  public void unbind() {
    PeepPostHeaderPresenter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivBack = null;
    target.tvScreenName = null;
    target.btnFollow = null;
  }
}
