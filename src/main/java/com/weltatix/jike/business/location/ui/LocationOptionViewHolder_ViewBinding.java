/*
 * Fills the location option row holder's fields from its item view: a letter title, a name label
 * and two plain View fields for layChoose and dividerLine. Every lookup is required, and unbind
 * clears only the stored holder reference.
 */
package com.weltatix.jike.business.location.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class LocationOptionViewHolder_ViewBinding implements Unbinder {
    private LocationOptionViewHolder target;

    public LocationOptionViewHolder_ViewBinding(LocationOptionViewHolder locationOptionViewHolder, View view) {
        this.target = locationOptionViewHolder;
        locationOptionViewHolder.tvLetterTitle = Utils.findRequiredViewAsType(view, R.id.tv_letter_title, "field 'tvLetterTitle'", TextView.class);
        // Plain View lookups skip the type cast, so any view type is accepted for these ids.
        locationOptionViewHolder.layChoose = Utils.findRequiredView(view, R.id.lay_choose, "field 'layChoose'");
        locationOptionViewHolder.tvName = Utils.findRequiredViewAsType(view, R.id.tv_name, "field 'tvName'", TextView.class);
        locationOptionViewHolder.dividerLine = Utils.findRequiredView(view, R.id.divider_line, "field 'dividerLine'");
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
    }
}
