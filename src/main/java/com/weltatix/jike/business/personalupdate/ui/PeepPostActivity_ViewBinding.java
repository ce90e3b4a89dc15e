/*
 * Extends the base activity binding for PeepPostActivity by adding its container view. The
 * superclass constructor binds the inherited fields first. unbind nulls the stored target before
 * clearing, so a second call throws, and then lets the superclass clear its own fields.
 */
package com.weltatix.jike.business.personalupdate.ui;

import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;

import io.belvinor.jellow.R;

public final class PeepPostActivity_ViewBinding extends RgGenericActivity_ViewBinding {
  private PeepPostActivity target;

  public PeepPostActivity_ViewBinding(PeepPostActivity target, View source) {
    super(target, source);

    // Kept with the subclass type so that unbind can clear mLayContainer without a cast.
    this.target = target;

    target.mLayContainer = Utils.findRequiredViewAsType(source, R.id.lay_container, "field 'mLayContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    PeepPostActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.mLayContainer = null;

    // Runs after this class's field is cleared, so teardown happens in the reverse order of
    // construction.
    super.unbind();
  }
}
