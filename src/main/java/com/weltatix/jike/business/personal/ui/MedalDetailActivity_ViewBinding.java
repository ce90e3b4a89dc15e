/*
 * Binds the medal detail screen's container ViewGroup into the activity after the superclass
 * constructor runs.
 */
package com.weltatix.jike.business.personal.ui;

import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;

import io.belvinor.jellow.R;

public final class MedalDetailActivity_ViewBinding extends RgGenericActivity_ViewBinding {
  private MedalDetailActivity target;

  public MedalDetailActivity_ViewBinding(MedalDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    // Throws IllegalStateException if lay_container is missing or is not a ViewGroup.
    target.mLayContainer = Utils.findRequiredViewAsType(source, R.id.lay_container, "field 'mLayContainer'", ViewGroup.class);
  }
}
