/*
 * Binds the shadow view and the container of TopicDiscoverListFragment and clears both in unbind.
 * The binding implements Unbinder directly, with no base binding to chain to. A repeated unbind
 * throws before any field is touched.
 */
package com.weltatix.jike.business.main.ui.mytopics.topicdiscover;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

/**
 * ButterKnife binding of TopicDiscoverListFragment (what its annotation processor would generate).
 */
public class TopicDiscoverListFragment_ViewBinding implements Unbinder {
    private TopicDiscoverListFragment target;

    public TopicDiscoverListFragment_ViewBinding(TopicDiscoverListFragment target, View source) {
        this.target = target;

        // Checked only as a View; a missing id throws with the field name in the message.
        target.ivShadow = Utils.findRequiredViewAsType(source, R.id.iv_shadow, "field 'ivShadow'", android.view.View.class);
        // The container must be a ViewGroup, or the lookup throws.
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", android.view.ViewGroup.class);
    }

    @Override
    public void unbind() {
        TopicDiscoverListFragment target = this.target;
        // target goes null right after this check, so this check rejects a second unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivShadow = null;
        target.container = null;
    }
}
