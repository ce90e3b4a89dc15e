/*
 * Fills an ImagePickViewHolder's picture, check icon, mask overlay and check area from its item
 * view, and clears them on unbind. Field and id names differ here: image comes from iv_pic and
 * ivCheckBox from iv_check.
 */
package com.weltatix.jike.business.picture.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class ImagePickViewHolder_ViewBinding implements Unbinder {
  private ImagePickViewHolder target;

  public ImagePickViewHolder_ViewBinding(ImagePickViewHolder target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'image'", ImageView.class);
    target.ivCheckBox = Utils.findRequiredViewAsType(source, R.id.iv_check, "field 'ivCheckBox'", ImageView.class);
    // mask and layCheck are plain Views, so only their presence in the item layout is required.
    target.mask = Utils.findRequiredView(source, R.id.mask, "field 'mask'");
    target.layCheck = Utils.findRequiredView(source, R.id.lay_check, "field 'layCheck'");
  }

  @Override
  public void unbind() {
    // Throws when the target captured at construction is null. Otherwise all four references are
    // dropped.
    ImagePickViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.image = null;
    target.ivCheckBox = null;
    target.mask = null;
    target.layCheck = null;
  }
}
