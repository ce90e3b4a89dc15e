/*
 * Binds the action bar layout's navigation, profile and follow-button views from its source view
 * by id and releases them on unbind. Binding happens in the constructor, so the layout's fields
 * are usable as soon as the binder exists. Unbind first clears the binder's own reference and then
 * each field.
 */
package com.weltatix.jike.business.personal.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.view.widget.FollowButton;
import com.weltatix.jike.widget.view.slicetext.SliceTextView;

import io.belvinor.jellow.R;

public final class PersonalActionBarLayout_ViewBinding implements Unbinder {
  private PersonalActionBarLayout target;

  public PersonalActionBarLayout_ViewBinding(PersonalActionBarLayout target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.stvTitle = Utils.findRequiredViewAsType(source, R.id.stv_title, "field 'stvTitle'", SliceTextView.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tvInfo'", TextView.class);
    target.ivMore = Utils.findRequiredViewAsType(source, R.id.iv_more, "field 'ivMore'", ImageView.class);
    target.ivShare = Utils.findRequiredViewAsType(source, R.id.iv_share, "field 'ivShare'", ImageView.class);
    // badge is looked up without a type, so any View with this id is accepted; the typed lookups
    // around it also check the view's class.
    target.badge = Utils.findRequiredView(source, R.id.badge, "field 'badge'");
    target.btnFollow = Utils.findRequiredViewAsType(source, R.id.btn_follow, "field 'btnFollow'", FollowButton.class);
  }

  @Override
  public void unbind() {
    PersonalActionBarLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so a repeated call fails at the null check
    // above.
    this.target = null;

    target.ivBack = null;
    target.ivAvatar = null;
    target.stvTitle = null;
    target.tvInfo = null;
    target.ivMore = null;
    target.ivShare = null;
    target.badge = null;
    target.btnFollow = null;
  }
}
