/*
 * Fills a VideoPickViewHolder's thumbnail and duration text from its item view by id, and clears
 * both on unbind.
 */
package com.weltatix.jike.business.picture.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class VideoPickViewHolder_ViewBinding implements Unbinder {
  private VideoPickViewHolder target;

  public VideoPickViewHolder_ViewBinding(VideoPickViewHolder target, View source) {
    this.target = target;

    // Uses the same iv_pic id as ImagePickViewHolder, so both item layouts must define it as an
    // ImageView.
    target.image = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'image'", ImageView.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tvDuration'", TextView.class);
  }

  @Override
  public void unbind() {
    // Throws when the target captured at construction is null. Otherwise both fields are set to
    // null.
    VideoPickViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.image = null;
    target.tvDuration = null;
  }
}
