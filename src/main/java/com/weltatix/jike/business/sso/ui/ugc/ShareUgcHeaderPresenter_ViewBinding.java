/*
 * Binds the avatar, topic tag and username views of a ShareUgcHeaderPresenter from a root view and
 * releases them on unbind. Each lookup checks the found view against its declared class,
 * BadgeImageView, TopicTagLayout or TextView. A layout that puts a different class at one of these
 * IDs makes the constructor throw.
 */
package com.weltatix.jike.business.sso.ui.ugc;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.business.personalupdate.create.ui.widget.TopicTagLayout;
import com.weltatix.jike.widget.view.badge.BadgeImageView;

import io.belvinor.jellow.R;

public final class ShareUgcHeaderPresenter_ViewBinding implements Unbinder {
  private ShareUgcHeaderPresenter target;

  public ShareUgcHeaderPresenter_ViewBinding(ShareUgcHeaderPresenter target, View source) {
    this.target = target;

    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", BadgeImageView.class);
    target.layTopicTag = Utils.findRequiredViewAsType(source, R.id.lay_topic_tag, "field 'layTopicTag'", TopicTagLayout.class);
    target.tvUsername = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tvUsername'", TextView.class);
  }

  @Override
  public void unbind() {
    ShareUgcHeaderPresenter target = this.target;
    // Nulling this.target first means a repeat call throws instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAvatar = null;
    target.layTopicTag = null;
    target.tvUsername = null;
  }
}
