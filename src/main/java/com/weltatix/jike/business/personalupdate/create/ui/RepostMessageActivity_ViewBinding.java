/*
 * Extends the generic activity binder with the repost screen's update editor, referenced-message
 * layout and comment-sync checkbox, and releases them on unbind before the base binder does.
 */
package com.weltatix.jike.business.personalupdate.create.ui;

import android.view.View;
import android.widget.CheckBox;

import butterknife.internal.Utils;

import com.weltatix.jike.business.personalupdate.create.ui.widget.CreatePersonalUpdateLayout;
import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;
import com.weltatix.jike.view.widget.refer.MessageReferLayout;

import io.belvinor.jellow.R;

public final class RepostMessageActivity_ViewBinding extends RgGenericActivity_ViewBinding {
  private RepostMessageActivity target;

  public RepostMessageActivity_ViewBinding(RepostMessageActivity target, View source) {
    super(target, source);
    this.target = target;

    target.layCreatePu = Utils.findRequiredViewAsType(source, R.id.lay_create_personal_update, "field 'layCreatePu'", CreatePersonalUpdateLayout.class);
    // The referenced-message layout is read from id lay_refer and must be a MessageReferLayout, or
    // binding throws.
    target.layMessageRefer = Utils.findRequiredViewAsType(source, R.id.lay_refer, "field 'layMessageRefer'", MessageReferLayout.class);
    target.cbSyncComment = Utils.findRequiredViewAsType(source, R.id.cb_sync_comment, "field 'cbSyncComment'", CheckBox.class);
  }

  @Override
  public void unbind() {
    RepostMessageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layCreatePu = null;
    target.layMessageRefer = null;
    target.cbSyncComment = null;

    // Runs only after this class's own fields are cleared, so a failure at the null check above
    // throws before the base bindings are touched.
    super.unbind();
  }
}
