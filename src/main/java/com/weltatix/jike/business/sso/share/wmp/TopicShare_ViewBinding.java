/*
 * Binds a TopicShare's five views by id: a background image, a topic image, and text for title,
 * description and subscriber count. Unbind nulls each one so the target drops its view references.
 * The view passed in must contain all five ids, and unbind is allowed once.
 */
package com.weltatix.jike.business.sso.share.wmp;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class TopicShare_ViewBinding implements Unbinder {
  private TopicShare target;

  public TopicShare_ViewBinding(TopicShare target, View view) {
    this.target = target;

    // Lookups run in field order, and the first one that is missing or has the wrong widget type
    // aborts the constructor with an exception.
    target.ivBg = Utils.findRequiredViewAsType(view, R.id.iv_bg, "field 'ivBg'", ImageView.class);
    target.ivTopic = Utils.findRequiredViewAsType(view, R.id.iv_topic, "field 'ivTopic'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(view, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(view, R.id.tv_description, "field 'tvDescription'", TextView.class);
    target.tvSubscribedCount = Utils.findRequiredViewAsType(view, R.id.tv_subscribed_count, "field 'tvSubscribedCount'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    TopicShare target = this.target;
    // Target is cleared before the fields, so a repeated call fails here rather than touching the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBg = null;
    target.ivTopic = null;
    target.tvTitle = null;
    target.tvDescription = null;
    target.tvSubscribedCount = null;
  }
}
