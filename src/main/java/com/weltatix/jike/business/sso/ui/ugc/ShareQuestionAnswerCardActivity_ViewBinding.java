/*
 * Binds the content container of a ShareQuestionAnswerCardActivity after
 * ShareCardActivity_ViewBinding has bound its own views from the same source, so both sets are
 * filled once construction ends.
 */
package com.weltatix.jike.business.sso.ui.ugc;

import android.view.View;

import butterknife.internal.Utils;

import com.weltatix.jike.business.sso.ui.ShareCardActivity_ViewBinding;

import io.belvinor.jellow.R;

public final class ShareQuestionAnswerCardActivity_ViewBinding extends ShareCardActivity_ViewBinding {
  private ShareQuestionAnswerCardActivity target;

  public ShareQuestionAnswerCardActivity_ViewBinding(ShareQuestionAnswerCardActivity target,
      View source) {
    super(target, source);

    this.target = target;

    target.mLayContentContainer = Utils.findRequiredView(source, R.id.lay_content_container, "field 'mLayContentContainer'");
  }
}
