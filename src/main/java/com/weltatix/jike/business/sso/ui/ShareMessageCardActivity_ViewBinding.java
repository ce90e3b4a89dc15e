/*
 * Binds the message card screen's views after the shared card views, namely the picture and
 * text-only containers, each with its own content text, topic avatar and topic text, plus the QR
 * caption. Both layouts are bound together because the activity picks one at runtime and hides the
 * other.
 */
package com.weltatix.jike.business.sso.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.weltatix.jike.widget.view.CropImageView;

import io.belvinor.jellow.R;

public class ShareMessageCardActivity_ViewBinding extends ShareCardActivity_ViewBinding {
  private ShareMessageCardActivity target;

  public ShareMessageCardActivity_ViewBinding(ShareMessageCardActivity target, View source) {
    super(target, source);

    this.target = target;

    // lay_pic and lay_no_pic are both required, since setupContent hides one of them depending on
    // whether the message has pictures or a video.
    target.mLayPic = Utils.findRequiredView(source, R.id.lay_pic, "field 'mLayPic'");
    // iv_pic must be a CropImageView; the activity returns this view from getCropView.
    target.mIvPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'mIvPic'", CropImageView.class);
    target.mIvPicTopicAvatar = Utils.findRequiredViewAsType(source, R.id.iv_pic_topic_avatar, "field 'mIvPicTopicAvatar'", ImageView.class);
    target.mTvPicTopicContent = Utils.findRequiredViewAsType(source, R.id.tv_pic_topic_content, "field 'mTvPicTopicContent'", TextView.class);
    target.mTvPicContent = Utils.findRequiredViewAsType(source, R.id.tv_pic_content, "field 'mTvPicContent'", TextView.class);
    target.mLayNoPic = Utils.findRequiredView(source, R.id.lay_no_pic, "field 'mLayNoPic'");
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
    target.mIvTextTopicAvatar = Utils.findRequiredViewAsType(source, R.id.iv_text_topic_avatar, "field 'mIvTextTopicAvatar'", ImageView.class);
    target.mTvTextTopicContent = Utils.findRequiredViewAsType(source, R.id.tv_text_topic_content, "field 'mTvTextTopicContent'", TextView.class);
    // The QR caption is required even though the activity only rewrites it for custom topics.
    target.mTvQrInfo = Utils.findRequiredViewAsType(source, R.id.tv_qr_info, "field 'mTvQrInfo'", TextView.class);
  }
}
