/*
 * Binds the five views of TopicDiscoverFragment: the outer container, the content area, the error
 * container, the pager and the pull-to-refresh layout. All five are required. A missing one makes
 * construction throw, so the fragment never sees a partly bound layout. unbind nulls each field so
 * the fragment drops its views, and it throws when called twice.
 */
package com.weltatix.jike.business.main.ui.mytopics.topicdiscover;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

/**
 * ButterKnife binding of TopicDiscoverFragment (what its annotation processor would generate).
 */
public class TopicDiscoverFragment_ViewBinding implements Unbinder {
    private TopicDiscoverFragment target;

    public TopicDiscoverFragment_ViewBinding(TopicDiscoverFragment target, View source) {
        this.target = target;

        // Each lookup casts to the stated class. The two plain View.class lookups accept any view;
        // the others fail when the view is of another type.
        target.layContainer = Utils.findRequiredViewAsType(source, R.id.lay_container, "field 'layContainer'", android.view.ViewGroup.class);
        target.layContent = Utils.findRequiredViewAsType(source, R.id.lay_content, "field 'layContent'", android.view.View.class);
        target.layErrorContainer = Utils.findRequiredViewAsType(source, R.id.lay_error_container, "field 'layErrorContainer'", android.view.ViewGroup.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", com.weltatix.jike.view.widget.RgViewPager.class);
        // The last lookup; if it throws, the fields assigned above stay set on the target.
        target.layPullRefresh = Utils.findRequiredViewAsType(source, R.id.lay_pull_refresh, "field 'layPullRefresh'", com.weltatix.jike.view.widget.refresh.PullRefreshLayout.class);
    }

    @Override
    public void unbind() {
        TopicDiscoverFragment target = this.target;
        // The first unbind sets target to null, so any later call stops here with an exception.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layContainer = null;
        target.layContent = null;
        target.layErrorContainer = null;
        target.viewPager = null;
        target.layPullRefresh = null;
    }
}
