/*
 * Fills four view fields of the location list fragment: the recycler list, the letter bar, its
 * container and the selected-text label. Each lookup is required, so the layout must contain all
 * four ids with matching types. unbind only drops the held fragment reference, and a second call
 * throws.
 */
package com.weltatix.jike.business.location.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.view.widget.LetterLocationBar;

import io.belvinor.jellow.R;

public final class LocationListFragment_ViewBinding implements Unbinder {
    private LocationListFragment target;

    public LocationListFragment_ViewBinding(LocationListFragment locationListFragment, View view) {
        this.target = locationListFragment;
        locationListFragment.locationRecyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_view, "field 'locationRecyclerView'", RecyclerView.class);
        locationListFragment.letterBar = Utils.findRequiredViewAsType(view, R.id.letter_location_bar, "field 'letterBar'", LetterLocationBar.class);
        locationListFragment.letterContainer = Utils.findRequiredViewAsType(view, R.id.letter_bar_container, "field 'letterContainer'", FrameLayout.class);
        locationListFragment.tvSelected = Utils.findRequiredViewAsType(view, R.id.tv_selected, "field 'tvSelected'", TextView.class);
    }

    @Override
    public void unbind() {
        // A null target means unbind already ran, so repeated calls fail fast instead of passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
    }
}
