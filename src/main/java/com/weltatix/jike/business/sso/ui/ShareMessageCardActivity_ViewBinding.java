package com.weltatix.jike.business.sso.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.a.b_2;

import com.weltatix.jike.widget.view.CropImageView;

import io.belvinor.jellow.R;

public class ShareMessageCardActivity_ViewBinding extends ShareCardActivity_ViewBinding {
  private ShareMessageCardActivity target;

  /**
   * The superclass binds the shared card views; each id here must be present in
   * activity_share_message_card.
   */
  public ShareMessageCardActivity_ViewBinding(ShareMessageCardActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mLayPic = b_2.a(source, R.id.lay_pic, "field 'mLayPic'");
    target.mIvPic = b_2.b(source, R.id.iv_pic, "field 'mIvPic'", CropImageView.class);
    target.mIvPicTopicAvatar = b_2.b(source, R.id.iv_pic_topic_avatar, "field 'mIvPicTopicAvatar'", ImageView.class);
    target.mTvPicTopicContent = b_2.b(source, R.id.tv_pic_topic_content, "field 'mTvPicTopicContent'", TextView.class);
    target.mTvPicContent = b_2.b(source, R.id.tv_pic_content, "field 'mTvPicContent'", TextView.class);
    target.mLayNoPic = b_2.a(source, R.id.lay_no_pic, "field 'mLayNoPic'");
    target.mTvContent = b_2.b(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
    target.mIvTextTopicAvatar = b_2.b(source, R.id.iv_text_topic_avatar, "field 'mIvTextTopicAvatar'", ImageView.class);
    target.mTvTextTopicContent = b_2.b(source, R.id.tv_text_topic_content, "field 'mTvTextTopicContent'", TextView.class);
    target.mTvQrInfo = b_2.b(source, R.id.tv_qr_info, "field 'mTvQrInfo'", TextView.class);
  }
}
