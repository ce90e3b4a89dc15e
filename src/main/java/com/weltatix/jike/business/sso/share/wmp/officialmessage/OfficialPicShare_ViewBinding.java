/*
 * Binds an OfficialPicShare's topic tag layout and picture view by id, and clears both on unbind.
 * Construction fails if either id is missing or has an unexpected type.
 */
package com.weltatix.jike.business.sso.share.wmp.officialmessage;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.business.personalupdate.create.ui.widget.TopicTagLayout;

import io.belvinor.jellow.R;

public final class OfficialPicShare_ViewBinding implements Unbinder {
  private OfficialPicShare target;

  public OfficialPicShare_ViewBinding(OfficialPicShare target, View view) {
    this.target = target;

    // The id must resolve to a TopicTagLayout, the app's own widget type, not just any View.
    target.layTopicTag = Utils.findRequiredViewAsType(view, R.id.lay_topic_tag, "field 'layTopicTag'", TopicTagLayout.class);
    target.ivPic = Utils.findRequiredViewAsType(view, R.id.iv_pic, "field 'ivPic'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    OfficialPicShare target = this.target;
    // Fails fast on a repeated unbind, since target is already null by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layTopicTag = null;
    target.ivPic = null;
  }
}
