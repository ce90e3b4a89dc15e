/*
 * Binds a HashTagShare's background image and its title, description and stats text views by id,
 * then clears all four on unbind. Construction needs a view tree with every id present, and each
 * binding can be unbound once.
 */
package com.weltatix.jike.business.sso.share.wmp;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class HashTagShare_ViewBinding implements Unbinder {
  private HashTagShare target;

  public HashTagShare_ViewBinding(HashTagShare target, View view) {
    this.target = target;

    // The lookup fails with an exception if iv_bg is missing or is not an ImageView. The three
    // text lookups below follow the same rule for TextView.
    target.ivBg = Utils.findRequiredViewAsType(view, R.id.iv_bg, "field 'ivBg'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(view, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(view, R.id.tv_description, "field 'tvDescription'", TextView.class);
    target.tvStats = Utils.findRequiredViewAsType(view, R.id.tv_stats, "field 'tvStats'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    HashTagShare target = this.target;
    // The null check turns a double unbind into an IllegalStateException rather than a silent
    // repeat.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBg = null;
    target.tvTitle = null;
    target.tvDescription = null;
    target.tvStats = null;
  }
}
