/*
 * Extends the large-header binding: the parent binds screen name and subtitle, and this class adds
 * the topic tag layout and content text. Each level keeps its own private target, and unbind
 * clears the subclass fields before delegating.
 */
package com.weltatix.jike.business.sso.share.wmp.post;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.weltatix.jike.business.personalupdate.create.ui.widget.TopicTagLayout;

import io.belvinor.jellow.R;

public class PostTextShare_ViewBinding extends PostLargeHeaderShare_ViewBinding {
  private PostTextShare target;

  public PostTextShare_ViewBinding(PostTextShare target, View view) {
    // The parent constructor runs first, so a missing header view throws before the fields here
    // are looked up.
    super(target, view);

    // The parent's target field is private, so this class keeps its own typed reference for
    // unbind.
    this.target = target;

    target.layTopicTag = Utils.findRequiredViewAsType(view, R.id.lay_topic_tag, "field 'layTopicTag'", TopicTagLayout.class);
    target.tvContent = Utils.findRequiredViewAsType(view, R.id.tv_content, "field 'tvContent'", TextView.class);
  }

  @Override
  public void unbind() {
    PostTextShare target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layTopicTag = null;
    target.tvContent = null;

    // Called last, after this class's fields are cleared; the parent then nulls the header fields
    // and runs its own single-use check.
    super.unbind();
  }
}
