/*
 * Butter Knife binding that, on construction, looks up the container view of a
 * UserSectionViewHolder, and on unbind drops its reference to the holder.
 */
package com.weltatix.jike.business.search.ui.integrated;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public class UserSectionViewHolder_ViewBinding implements Unbinder {
    private UserSectionViewHolder target;

    public UserSectionViewHolder_ViewBinding(UserSectionViewHolder target, View source) {
        this.target = target;

        // The layout must contain lay_container as a ViewGroup, or the lookup fails at bind time.
        target.layContainer = Utils.findRequiredViewAsType(source, R.id.lay_container, "field 'layContainer'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        UserSectionViewHolder target = this.target;
        // Because unbind nulls target, calling it a second time throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
    }
}
