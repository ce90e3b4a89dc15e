/*
 * Adds the lay_container ViewGroup of PoiAroundOriginalPostsActivity on top of the shared activity
 * binding. The parent binding runs first when binding and last when unbinding.
 */
package com.weltatix.jike.business.lbs.ui;

import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;

import io.belvinor.jellow.R;

public class PoiAroundOriginalPostsActivity_ViewBinding extends RgGenericActivity_ViewBinding {
    private PoiAroundOriginalPostsActivity target;

    public PoiAroundOriginalPostsActivity_ViewBinding(PoiAroundOriginalPostsActivity target, View source) {
        super(target, source);

        this.target = target;

        // mLayContainer must be a ViewGroup, because the activity adds the refresh layout and the
        // floating button to it.
        target.mLayContainer = Utils.findRequiredViewAsType(source, R.id.lay_container, "field 'mLayContainer'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        PoiAroundOriginalPostsActivity target = this.target;
        // target is nulled before the parent unbind, so a repeated call throws at this level
        // first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLayContainer = null;

        super.unbind();
    }
}
