/*
 * Binds a VerticalIconTextItemLayout's group, icon and text fields to the required views with
 * matching ids, casting each to its field's type. unbind sets the three fields to null and throws
 * IllegalStateException if called again.
 */
package com.weltatix.jike.view.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public class VerticalIconTextItemLayout_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private VerticalIconTextItemLayout target;

  public VerticalIconTextItemLayout_ViewBinding(VerticalIconTextItemLayout target, View source) {
    this.target = target;

    target.layIconText = Utils.findRequiredViewAsType(source, R.id.lay_icon_text, "field 'layIconText'", ViewGroup.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.tvText = Utils.findRequiredViewAsType(source, R.id.tv_text, "field 'tvText'", TextView.class);
  }

  @Override
  public void unbind() {
    VerticalIconTextItemLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layIconText = null;
    target.ivIcon = null;
    target.tvText = null;
  }
}
