/*
 * Connects and releases the row holder's three views: the constructor looks each one up by id in
 * the row view, and unbind clears them so the holder no longer references the views.
 */
package com.weltatix.jike.business.lbs.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public class SearchPoiViewHolder_ViewBinding implements Unbinder {
    private SearchPoiViewHolder target;

    public SearchPoiViewHolder_ViewBinding(SearchPoiViewHolder target, View source) {
        this.target = target;

        // A missing id fails here with an exception that names the field.
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
        target.ivChosen = Utils.findRequiredViewAsType(source, R.id.iv_chosen, "field 'ivChosen'", ImageView.class);
    }

    @Override
    public void unbind() {
        SearchPoiViewHolder target = this.target;
        // target is nulled before the fields are cleared, so a second unbind call fails here
        // instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvName = null;
        target.tvAddress = null;
        target.ivChosen = null;
    }
}
