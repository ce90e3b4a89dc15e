/*
 * Binds a link info layout's media view and title text, and nulls both on unbind so the layout no
 * longer holds them.
 */
package com.weltatix.jike.business.feed.ui.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.view.widget.SingleMultiMediaLayout;

import io.belvinor.jellow.R;

public final class LinkInfoLayout_ViewBinding implements Unbinder {
  private LinkInfoLayout target;

  public LinkInfoLayout_ViewBinding(LinkInfoLayout target, View source) {
    this.target = target;

    // Cast to the custom SingleMultiMediaLayout type; a view of another class under lay_media
    // throws at bind time.
    target.layMedia = Utils.findRequiredViewAsType(source, R.id.lay_media, "field 'layMedia'", SingleMultiMediaLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    LinkInfoLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layMedia = null;
    target.tvTitle = null;
  }
}
