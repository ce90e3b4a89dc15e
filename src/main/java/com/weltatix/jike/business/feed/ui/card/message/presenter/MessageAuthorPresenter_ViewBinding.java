/*
 * Binds the author row of a message card (avatar, screen name, place icon and text, distance) to
 * the presenter's fields from the given root view. The author layout is taken as a plain View; the
 * other five are cast to ImageView or TextView. unbind clears every one of those six fields.
 */
package com.weltatix.jike.business.feed.ui.card.message.presenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class MessageAuthorPresenter_ViewBinding implements Unbinder {
  private MessageAuthorPresenter target;

  public MessageAuthorPresenter_ViewBinding(MessageAuthorPresenter target, View source) {
    this.target = target;

    // layAuthor is found without a type check, so any view at that id is accepted.
    target.layAuthor = Utils.findRequiredView(source, R.id.lay_author, "field 'layAuthor'");
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.stvScreenName = Utils.findRequiredViewAsType(source, R.id.stv_screen_name, "field 'stvScreenName'", TextView.class);
    target.ivPoi = Utils.findRequiredViewAsType(source, R.id.iv_poi, "field 'ivPoi'", ImageView.class);
    target.tvPoi = Utils.findRequiredViewAsType(source, R.id.tv_poi, "field 'tvPoi'", TextView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tvDistance'", TextView.class);
  }

  @Override
  public void unbind() {
    MessageAuthorPresenter target = this.target;
    // Calling unbind twice fails here, because the first call leaves target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layAuthor = null;
    target.ivAvatar = null;
    target.stvScreenName = null;
    target.ivPoi = null;
    target.tvPoi = null;
    target.tvDistance = null;
  }
}
