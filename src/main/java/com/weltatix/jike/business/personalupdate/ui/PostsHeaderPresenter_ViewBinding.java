/*
 * Binds a PostsHeaderPresenter's story container, draft row, info text and two icon views from a
 * source view by id, and sets them back to null on unbind.
 */
package com.weltatix.jike.business.personalupdate.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class PostsHeaderPresenter_ViewBinding implements Unbinder {
  private PostsHeaderPresenter target;

  public PostsHeaderPresenter_ViewBinding(PostsHeaderPresenter target, View source) {
    this.target = target;

    // layStory must be a ViewGroup, while layDraft on the next line is accepted as any View.
    target.layStory = Utils.findRequiredViewAsType(source, R.id.lay_story, "field 'layStory'", ViewGroup.class);
    target.layDraft = Utils.findRequiredView(source, R.id.lay_draft, "field 'layDraft'");
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tvInfo'", TextView.class);
    // ivRefreshOrEdit and ivDelete are both checked as ImageView, so a plain View at either id
    // fails construction.
    target.ivRefreshOrEdit = Utils.findRequiredViewAsType(source, R.id.iv_refresh_or_edit, "field 'ivRefreshOrEdit'", ImageView.class);
    target.ivDelete = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'ivDelete'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Throws when the target captured at construction is null. Otherwise all five fields are
    // cleared.
    PostsHeaderPresenter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layStory = null;
    target.layDraft = null;
    target.tvInfo = null;
    target.ivRefreshOrEdit = null;
    target.ivDelete = null;
  }
}
