/*
 * Binds the plain-content layout, its text and time views, the content container and the avatar of
 * a ShareUgcPlainContentPresenter from a root view. Unbind later nulls the same fields, and it can
 * run only once.
 */
package com.weltatix.jike.business.sso.ui.ugc;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class ShareUgcPlainContentPresenter_ViewBinding implements Unbinder {
  private ShareUgcPlainContentPresenter target;

  public ShareUgcPlainContentPresenter_ViewBinding(ShareUgcPlainContentPresenter target,
      View source) {
    this.target = target;

    // ivAvatar is bound here as a plain View from R.id.iv_avatar, the ID that
    // ShareUgcHeaderPresenter_ViewBinding casts to BadgeImageView. Which view each one finds
    // depends on the source passed in.
    target.layPlainContent = Utils.findRequiredView(source, R.id.lay_container_plain_content, "field 'layPlainContent'");
    target.tvPlainContent = Utils.findRequiredViewAsType(source, R.id.tv_plain_content, "field 'tvPlainContent'", TextView.class);
    target.tvPlainTime = Utils.findRequiredViewAsType(source, R.id.tv_plain_time, "field 'tvPlainTime'", TextView.class);
    target.layContentContainer = Utils.findRequiredView(source, R.id.lay_content_container, "field 'layContentContainer'");
    target.ivAvatar = Utils.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar'");
  }

  @Override
  public void unbind() {
    ShareUgcPlainContentPresenter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layPlainContent = null;
    target.tvPlainContent = null;
    target.tvPlainTime = null;
    target.layContentContainer = null;
    target.ivAvatar = null;
  }
}
