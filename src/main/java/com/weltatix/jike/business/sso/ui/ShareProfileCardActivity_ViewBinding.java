/*
 * Binds the profile card screen after the shared card views. It covers the avatar, background,
 * name, verified label, follow and follower texts and bio, the QR title and subtitle, and the
 * profile info group. It also binds the card recall text, the bottom background, the QR code
 * block, a dot image and the scroll view. Every lookup is required, so each id must exist in the
 * profile card layout.
 */
package com.weltatix.jike.business.sso.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class ShareProfileCardActivity_ViewBinding extends ShareCardActivity_ViewBinding {
  private ShareProfileCardActivity target;

  public ShareProfileCardActivity_ViewBinding(ShareProfileCardActivity target, View source) {
    super(target, source);

    this.target = target;

    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.ivProfileBackground = Utils.findRequiredViewAsType(source, R.id.iv_profile_background, "field 'ivProfileBackground'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvVerified = Utils.findRequiredViewAsType(source, R.id.tv_verified, "field 'tvVerified'", TextView.class);
    // The id is btn_follow but the field is tvFollow and the type check is TextView; a Button
    // passes because Button extends TextView.
    target.tvFollow = Utils.findRequiredViewAsType(source, R.id.btn_follow, "field 'tvFollow'", TextView.class);
    target.tvFollower = Utils.findRequiredViewAsType(source, R.id.tv_follower, "field 'tvFollower'", TextView.class);
    target.tvBio = Utils.findRequiredViewAsType(source, R.id.tv_bio, "field 'tvBio'", TextView.class);
    target.tvQrTitle = Utils.findRequiredViewAsType(source, R.id.tv_qr_title, "field 'tvQrTitle'", TextView.class);
    target.tvQrSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_qr_subtitle, "field 'tvQrSubtitle'", TextView.class);
    // The profile info area is checked as a ViewGroup, so it must be a layout container, not a
    // single view.
    target.layProfileInfo = Utils.findRequiredViewAsType(source, R.id.lay_profile_info, "field 'layProfileInfo'", ViewGroup.class);
    target.tvCardRecall = Utils.findRequiredViewAsType(source, R.id.tv_card_recall, "field 'tvCardRecall'", TextView.class);
    // The bottom background and the QR code block are bound as plain Views with no type check, so
    // any view class works under those ids.
    target.profileShareBottomBackground = Utils.findRequiredView(source, R.id.view_profile_share_bottom_background, "field 'profileShareBottomBackground'");
    target.layQrCode = Utils.findRequiredView(source, R.id.lay_qr_code, "field 'layQrCode'");
    target.ivDot = Utils.findRequiredViewAsType(source, R.id.iv_dot, "field 'ivDot'", ImageView.class);
    // The scroll view is kept as a plain View, so any scrolling container class passes the lookup.
    target.scrollView = Utils.findRequiredView(source, R.id.scroll_view, "field 'scrollView'");
  }
}
