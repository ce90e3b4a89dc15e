/*
 * Finds the topic tag layout inside an OfficialAudioShare's view and stores it on the target, and
 * unbind nulls it. The view must hold lay_topic_tag as a TopicTagLayout, or construction throws.
 */
package com.weltatix.jike.business.sso.share.wmp.officialmessage;

import android.view.View;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.business.personalupdate.create.ui.widget.TopicTagLayout;

import io.belvinor.jellow.R;

public final class OfficialAudioShare_ViewBinding implements Unbinder {
  private OfficialAudioShare target;

  public OfficialAudioShare_ViewBinding(OfficialAudioShare target, View view) {
    this.target = target;

    target.layTopicTag = Utils.findRequiredViewAsType(view, R.id.lay_topic_tag, "field 'layTopicTag'", TopicTagLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    OfficialAudioShare target = this.target;
    // The second and any later unbind throw, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layTopicTag = null;
  }
}
