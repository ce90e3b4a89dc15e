/*
 * Binds the personal header's avatar, action buttons, profile text, tag flows, follow counts and
 * spacer views from its source view by resource id, and releases them on unbind. Every lookup is
 * required, so the header layout must contain all sixteen ids, and a missing or mistyped one
 * aborts construction with an exception naming the field. Unbind may be called once. It drops the
 * reference to the header before clearing its fields, so the binder no longer holds the view
 * afterward.
 */
package com.weltatix.jike.business.personal.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.view.widget.FollowButton;
import com.weltatix.jike.widget.view.FlowLayout;
import com.weltatix.jike.widget.view.badge.BadgeImageView;

import io.belvinor.jellow.R;

public final class PersonalHeaderView_ViewBinding implements Unbinder {
  private PersonalHeaderView target;

  public PersonalHeaderView_ViewBinding(PersonalHeaderView target, View source) {
    this.target = target;

    // The avatar is requested as BadgeImageView, so the view with this id must be that class or a
    // subclass; a plain ImageView there fails the type check at bind time.
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", BadgeImageView.class);
    target.btnChat = Utils.findRequiredView(source, R.id.btn_chat, "field 'btnChat'");
    target.btnFollow = Utils.findRequiredViewAsType(source, R.id.btn_follow, "field 'btnFollow'", FollowButton.class);
    target.tvEditPersonal = Utils.findRequiredView(source, R.id.tv_edit_personal, "field 'tvEditPersonal'");
    // This container and layRoles below are typed only as ViewGroup, so any group class in the
    // layout is accepted for these two ids.
    target.layRecommendUser = Utils.findRequiredViewAsType(source, R.id.lay_recommend_user, "field 'layRecommendUser'", ViewGroup.class);
    target.tvUsername = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tvUsername'", TextView.class);
    target.layRoles = Utils.findRequiredViewAsType(source, R.id.lay_roles, "field 'layRoles'", ViewGroup.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
    target.layMedalTags = Utils.findRequiredViewAsType(source, R.id.lay_medal_tags, "field 'layMedalTags'", FlowLayout.class);
    target.layTags = Utils.findRequiredViewAsType(source, R.id.lay_tags, "field 'layTags'", FlowLayout.class);
    // The field name and the id differ here (tv_relation_msg); the id string alone selects the
    // view, so renaming either side must keep them pointing at the same view.
    target.tvRelationMessage = Utils.findRequiredViewAsType(source, R.id.tv_relation_msg, "field 'tvRelationMessage'", TextView.class);
    target.tvFollowing = Utils.findRequiredViewAsType(source, R.id.tv_following, "field 'tvFollowing'", TextView.class);
    target.tvFollowed = Utils.findRequiredViewAsType(source, R.id.tv_followed, "field 'tvFollowed'", TextView.class);
    target.ivDynamic = Utils.findRequiredViewAsType(source, R.id.iv_dynamic, "field 'ivDynamic'", ImageView.class);
    target.bottomSpace = Utils.findRequiredView(source, R.id.bottom_space, "field 'bottomSpace'");
    target.layPortraitCard = Utils.findRequiredView(source, R.id.lay_portrait_card, "field 'layPortraitCard'");
  }

  @Override
  public void unbind() {
    PersonalHeaderView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAvatar = null;
    target.btnChat = null;
    target.btnFollow = null;
    target.tvEditPersonal = null;
    target.layRecommendUser = null;
    target.tvUsername = null;
    target.layRoles = null;
    target.tvDescription = null;
    target.layMedalTags = null;
    target.layTags = null;
    target.tvRelationMessage = null;
    target.tvFollowing = null;
    target.tvFollowed = null;
    target.ivDynamic = null;
    target.bottomSpace = null;
    target.layPortraitCard = null;
  }
}
