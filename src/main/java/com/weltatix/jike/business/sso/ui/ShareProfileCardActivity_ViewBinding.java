package com.weltatix.jike.business.sso.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.a.b_2;

import io.belvinor.jellow.R;

public final class ShareProfileCardActivity_ViewBinding extends ShareCardActivity_ViewBinding {
  private ShareProfileCardActivity target;

  /**
   * The follow field tvFollow is bound from the btn_follow id, not a tv_ id; renaming either side
   * breaks the lookup.
   */
  public ShareProfileCardActivity_ViewBinding(ShareProfileCardActivity target, View source) {
    super(target, source);

    this.target = target;

    target.ivAvatar = b_2.b(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.ivProfileBackground = b_2.b(source, R.id.iv_profile_background, "field 'ivProfileBackground'", ImageView.class);
    target.tvName = b_2.b(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvVerified = b_2.b(source, R.id.tv_verified, "field 'tvVerified'", TextView.class);
    target.tvFollow = b_2.b(source, R.id.btn_follow, "field 'tvFollow'", TextView.class);
    target.tvFollower = b_2.b(source, R.id.tv_follower, "field 'tvFollower'", TextView.class);
    target.tvBio = b_2.b(source, R.id.tv_bio, "field 'tvBio'", TextView.class);
    target.tvQrTitle = b_2.b(source, R.id.tv_qr_title, "field 'tvQrTitle'", TextView.class);
    target.tvQrSubtitle = b_2.b(source, R.id.tv_qr_subtitle, "field 'tvQrSubtitle'", TextView.class);
    target.layProfileInfo = b_2.b(source, R.id.lay_profile_info, "field 'layProfileInfo'", ViewGroup.class);
    target.tvCardRecall = b_2.b(source, R.id.tv_card_recall, "field 'tvCardRecall'", TextView.class);
    target.profileShareBottomBackground = b_2.a(source, R.id.view_profile_share_bottom_background, "field 'profileShareBottomBackground'");
    target.layQrCode = b_2.a(source, R.id.lay_qr_code, "field 'layQrCode'");
    target.ivDot = b_2.b(source, R.id.iv_dot, "field 'ivDot'", ImageView.class);
    target.scrollView = b_2.a(source, R.id.scroll_view, "field 'scrollView'");
  }
}
