/*
 * Binds an OfficialTextShare's topic tag layout and content text view by id, and clears both on
 * unbind. Construction fails if either id is absent or has the wrong type, and unbind works only
 * once.
 */
package com.weltatix.jike.business.sso.share.wmp.officialmessage;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.business.personalupdate.create.ui.widget.TopicTagLayout;

import io.belvinor.jellow.R;

public final class OfficialTextShare_ViewBinding implements Unbinder {
  private OfficialTextShare target;

  public OfficialTextShare_ViewBinding(OfficialTextShare target, View view) {
    this.target = target;

    target.layTopicTag = Utils.findRequiredViewAsType(view, R.id.lay_topic_tag, "field 'layTopicTag'", TopicTagLayout.class);
    // The content view must be a TextView, or the lookup throws with tvContent named in the
    // message.
    target.tvContent = Utils.findRequiredViewAsType(view, R.id.tv_content, "field 'tvContent'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    OfficialTextShare target = this.target;
    // Because target was nulled on the first call, this check rejects any later unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layTopicTag = null;
    target.tvContent = null;
  }
}
