/*
 * Finds each required child view by id and stores it in the matching view field of the bulletin
 * holder. Unbinding clears those fields again and can run only once per binding.
 */
package com.weltatix.jike.business.feed.ui.bulletin;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.widget.view.RatioImageView;

import io.belvinor.jellow.R;

public class BulletinViewHolder_ViewBinding implements Unbinder {
  private BulletinViewHolder target;

  /**
   * findRequiredView and findRequiredViewAsType take the field name as text so that a missing or
   * wrongly typed view reports which field failed.
   */
  public BulletinViewHolder_ViewBinding(BulletinViewHolder target, View source) {
    this.target = target;

    target.mIvPicture = Utils.findRequiredViewAsType(source, R.id.iv_picture, "field 'mIvPicture'", RatioImageView.class);
    target.mIvClose = Utils.findRequiredView(source, R.id.iv_close, "field 'mIvClose'");
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
    target.mTvButton = Utils.findRequiredViewAsType(source, R.id.tv_button, "field 'mTvButton'", TextView.class);
  }

  @Override
  public void unbind() {
    BulletinViewHolder target = this.target;
    // A second unbind throws, because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvPicture = null;
    target.mIvClose = null;
    target.mTvTitle = null;
    target.mTvContent = null;
    target.mTvButton = null;
  }
}
