/*
 * Butter Knife binding for the search-history fragment. The parent binding runs first, then the
 * history container, the suggestion and history flow layouts, the suggestion title and the close
 * icon are looked up in the same source view. It adds no unbind of its own.
 */
package com.weltatix.jike.business.search.ui.startpage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.weltatix.jike.widget.view.FlowLayout;

import io.belvinor.jellow.R;

public final class SearchHistoryFlowFragment_ViewBinding extends SearchStartPageFragment_ViewBinding {
    private SearchHistoryFlowFragment target;

    public SearchHistoryFlowFragment_ViewBinding(SearchHistoryFlowFragment target, View source) {
        // The parent binding stores its own target and binds layContainer before any lookups here
        // run.
        super(target, source);

        this.target = target;

        target.laySearchHistory = Utils.findRequiredViewAsType(source, R.id.lay_search_history, "field 'laySearchHistory'", ViewGroup.class);
        // Both containers must be FlowLayout instances, not just ViewGroups, or the typed lookup
        // fails.
        target.layContainerSuggestion = Utils.findRequiredViewAsType(source, R.id.lay_container_suggestion, "field 'layContainerSuggestion'", FlowLayout.class);
        target.layContainerHistory = Utils.findRequiredViewAsType(source, R.id.lay_container_history, "field 'layContainerHistory'", FlowLayout.class);
        target.tvSuggestionTitle = Utils.findRequiredViewAsType(source, R.id.tv_suggestion_title, "field 'tvSuggestionTitle'", TextView.class);
        target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
    }
}
