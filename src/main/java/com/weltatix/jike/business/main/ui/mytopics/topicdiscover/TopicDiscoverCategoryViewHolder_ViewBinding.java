/*
 * Binds the title text of a TopicDiscoverCategoryViewHolder and clears it again in unbind. There
 * is no base binding, so this class implements Unbinder directly.
 */
package com.weltatix.jike.business.main.ui.mytopics.topicdiscover;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

/**
 * ButterKnife binding of TopicDiscoverCategoryViewHolder (what its annotation processor would generate).
 */
public class TopicDiscoverCategoryViewHolder_ViewBinding implements Unbinder {
    private TopicDiscoverCategoryViewHolder target;

    public TopicDiscoverCategoryViewHolder_ViewBinding(TopicDiscoverCategoryViewHolder target, View source) {
        this.target = target;

        // Throws at bind time when the item layout lacks tv_title or that view is not a TextView.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", android.widget.TextView.class);
    }

    @Override
    public void unbind() {
        TopicDiscoverCategoryViewHolder target = this.target;
        // A second unbind throws here, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
    }
}
