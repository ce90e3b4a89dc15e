/*
 * Binds the industry chooser's view pager and toolbar action text into the activity after the
 * superclass has bound its views.
 */
package com.weltatix.jike.business.personal.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;
import com.weltatix.jike.view.widget.RgViewPager;

import io.belvinor.jellow.R;

public final class IndustryChooserActivity_ViewBinding extends RgGenericActivity_ViewBinding {
  private IndustryChooserActivity target;

  public IndustryChooserActivity_ViewBinding(IndustryChooserActivity target, View source) {
    super(target, source);

    this.target = target;

    // The view_pager id must resolve to an RgViewPager or a subclass, or the lookup throws.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", RgViewPager.class);
    target.mTvToolbarAction = Utils.findRequiredViewAsType(source, R.id.tvToolbarAction, "field 'mTvToolbarAction'", TextView.class);
  }
}
