/*
 * Binds the screen name and subtitle text views shared by post shares with a large header. The
 * class is not final: PostTextShare_ViewBinding and RepostShare_ViewBinding extend it and rely on
 * its constructor and unbind.
 */
package com.weltatix.jike.business.sso.share.wmp.post;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public class PostLargeHeaderShare_ViewBinding implements Unbinder {
  private PostLargeHeaderShare target;

  public PostLargeHeaderShare_ViewBinding(PostLargeHeaderShare target, View view) {
    this.target = target;

    target.tvScreenName = Utils.findRequiredViewAsType(view, R.id.tv_screen_name, "field 'tvScreenName'", TextView.class);
    target.tvSubtitle = Utils.findRequiredViewAsType(view, R.id.tv_subtitle, "field 'tvSubtitle'", TextView.class);
  }

  /**
   * CallSuper requires subclasses to call this unbind so the header fields are cleared as well.
   */
  @CallSuper
  @Override
  public void unbind() {
    PostLargeHeaderShare target = this.target;
    // This check uses this class's own private target, so it still fires correctly when a subclass
    // calls super.unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvScreenName = null;
    target.tvSubtitle = null;
  }
}
