/*
 * Binds two shadow views and a title TextView of a story card holder from the source view, and
 * nulls them on unbind.
 */
package com.weltatix.jike.business.personal.card;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public class BaseStoryCardViewHolder_ViewBinding implements Unbinder {
  private BaseStoryCardViewHolder target;

  public BaseStoryCardViewHolder_ViewBinding(BaseStoryCardViewHolder target, View source) {
    this.target = target;

    // The shadows are bound through findRequiredView with no expected type, while the title below names
    // TextView.
    target.shadowSmall = Utils.findRequiredView(source, R.id.shadow_small, "field 'shadowSmall'");
    // A missing id throws IllegalStateException with the quoted field name in its message.
    target.shadowBig = Utils.findRequiredView(source, R.id.shadow_big, "field 'shadowBig'");
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    BaseStoryCardViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a repeated unbind hits the null check above and throws
    // instead of running twice.
    this.target = null;

    target.shadowSmall = null;
    target.shadowBig = null;
    target.tvTitle = null;
  }
}
