/*
 * Binds the content container of a ShareUgcMessageCardActivity. This happens after
 * ShareCardActivity_ViewBinding has bound its views from the same source view.
 */
package com.weltatix.jike.business.sso.ui.ugc;

import android.view.View;

import butterknife.internal.Utils;

import com.weltatix.jike.business.sso.ui.ShareCardActivity_ViewBinding;

import io.belvinor.jellow.R;

public final class ShareUgcMessageCardActivity_ViewBinding extends ShareCardActivity_ViewBinding {
  private ShareUgcMessageCardActivity target;

  public ShareUgcMessageCardActivity_ViewBinding(ShareUgcMessageCardActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mLayContentContainer = Utils.findRequiredView(source, R.id.lay_content_container, "field 'mLayContentContainer'");
  }
}
