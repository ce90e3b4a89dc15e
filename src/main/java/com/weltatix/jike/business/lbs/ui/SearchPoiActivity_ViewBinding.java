/*
 * Fills the activity's three view fields by looking up their ids in the source view, after the
 * base binding has handled the superclass fields.
 */
package com.weltatix.jike.business.lbs.ui;

import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;
import com.weltatix.jike.view.widget.SearchActionBarLayout;

import io.belvinor.jellow.R;

public class SearchPoiActivity_ViewBinding extends RgGenericActivity_ViewBinding {
    private SearchPoiActivity target;

    public SearchPoiActivity_ViewBinding(SearchPoiActivity target, View source) {
        super(target, source);

        this.target = target;

        // A missing id fails here with an exception that names the field, so the layout must
        // contain all three views.
        target.mLayRoot = Utils.findRequiredView(source, R.id.lay_root, "field 'mLayRoot'");
        target.mLayContainer = Utils.findRequiredViewAsType(source, R.id.lay_container, "field 'mLayContainer'", ViewGroup.class);
        target.mLaySearchActionBar = Utils.findRequiredViewAsType(source, R.id.lay_search_action_bar, "field 'mLaySearchActionBar'", SearchActionBarLayout.class);
    }
}
