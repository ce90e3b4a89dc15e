/*
 * Butter Knife binding that finds the start-page fragment's container view at construction.
 * Subclass bindings call this constructor first. unbind releases the fragment reference.
 */
package com.weltatix.jike.business.search.ui.startpage;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public class SearchStartPageFragment_ViewBinding implements Unbinder {
	private SearchStartPageFragment target;

	public SearchStartPageFragment_ViewBinding(SearchStartPageFragment target, View source) {
		this.target = target;

		target.layContainer = Utils.findRequiredViewAsType(source, R.id.lay_container, "field 'layContainer'", ViewGroup.class);
	}

    @Override
    public void unbind() {
        SearchStartPageFragment target = this.target;
        // Throws if unbind is called again after the target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
    }
}
