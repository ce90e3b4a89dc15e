/*
 * Binds the topic card screen after the shared card views. It covers the topic picture, name,
 * subscriber count and description, a background image, a screen name, a stack of avatars and a
 * no-follow image. Each lookup is required and type-checked.
 */
package com.weltatix.jike.business.sso.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.weltatix.jike.view.widget.AvatarStackLayout;

import io.belvinor.jellow.R;

public final class ShareTopicCardActivity_ViewBinding extends ShareCardActivity_ViewBinding {
  private ShareTopicCardActivity target;

  public ShareTopicCardActivity_ViewBinding(ShareTopicCardActivity target, View source) {
    super(target, source);

    this.target = target;

    target.ivTopicPic = Utils.findRequiredViewAsType(source, R.id.iv_topic_pic, "field 'ivTopicPic'", ImageView.class);
    target.tvTopicName = Utils.findRequiredViewAsType(source, R.id.tv_topic_name, "field 'tvTopicName'", TextView.class);
    target.tvTopicSubscribeCount = Utils.findRequiredViewAsType(source, R.id.tv_topic_subscribe_count, "field 'tvTopicSubscribeCount'", TextView.class);
    target.tvTopicDescription = Utils.findRequiredViewAsType(source, R.id.tv_topic_description, "field 'tvTopicDescription'", TextView.class);
    target.ivBackground = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'ivBackground'", ImageView.class);
    target.tvScreenName = Utils.findRequiredViewAsType(source, R.id.tv_screen_name, "field 'tvScreenName'", TextView.class);
    // lay_avatar must be an AvatarStackLayout; a plain layout under that id fails the type check
    // during binding.
    target.layAvatar = Utils.findRequiredViewAsType(source, R.id.lay_avatar, "field 'layAvatar'", AvatarStackLayout.class);
    // The no-follow image is bound like every other view here, so the layout must contain it even
    // when the card does not show it.
    target.ivNoFollow = Utils.findRequiredViewAsType(source, R.id.iv_no_follow, "field 'ivNoFollow'", ImageView.class);
  }
}
