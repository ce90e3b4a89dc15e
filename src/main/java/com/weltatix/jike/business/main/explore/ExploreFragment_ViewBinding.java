/*
 * Binds the explore fragment's pull layout, error container and pulse ball view from its root
 * view. Unlike the other fragment bindings here, unbind also sets these three fields back to null,
 * so the fragment stops holding its views once bindings are cleared.
 */
package com.weltatix.jike.business.main.explore;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.business.main.explore.widget.ExplorePullLayout;
import com.weltatix.jike.widget.view.BallPulseView;

import io.belvinor.jellow.R;

public final class ExploreFragment_ViewBinding implements Unbinder {
    private ExploreFragment target;

    public ExploreFragment_ViewBinding(ExploreFragment exploreFragment, View view) {
        this.target = exploreFragment;
        exploreFragment.pullLayout = Utils.findRequiredViewAsType(view, R.id.pull_layout, "field 'pullLayout'", ExplorePullLayout.class);
        exploreFragment.layError = Utils.findRequiredViewAsType(view, R.id.lay_error, "field 'layError'", ViewGroup.class);
        exploreFragment.ballView = Utils.findRequiredViewAsType(view, R.id.ball_view, "field 'ballView'", BallPulseView.class);
    }

    @Override
    public void unbind() {
        // Copying target to a local lets the fields be nulled after this.target is cleared; a
        // second call throws.
        ExploreFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pullLayout = null;
        target.layError = null;
        target.ballView = null;
    }
}
