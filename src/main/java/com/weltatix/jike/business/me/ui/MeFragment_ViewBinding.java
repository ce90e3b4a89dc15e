/*
 * Binds nine MeFragment views and nulls each of them on unbind. They run from the outer
 * SnakeRelativeLayout and the nested refresh layout through the app bar, action bar, header,
 * status container, collapsing toolbar and map, down to the follow button. The constructor runs
 * once per binding, and unbind must follow it exactly once, since a second call throws.
 */
package com.weltatix.jike.business.me.ui;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;

import com.google.android.material.appbar.AppBarLayout;
import com.weltatix.jike.business.map.JMapView;
import com.weltatix.jike.view.widget.nestedscroll.NestedRefreshLayout;
import com.weltatix.jike.view.widget.snake.SnakeRelativeLayout;

import io.belvinor.jellow.R;

public final class MeFragment_ViewBinding implements Unbinder {
    private MeFragment target;

    public MeFragment_ViewBinding(MeFragment target, View source) {
        this.target = target;

        target.laySnake = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.lay_snake, "field 'laySnake'", SnakeRelativeLayout.class);
        target.layNestedRefresh = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.lay_nested_refresh, "field 'layNestedRefresh'", NestedRefreshLayout.class);
        target.layAppBar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.lay_app_bar, "field 'layAppBar'", AppBarLayout.class);
        // The action bar and header are MeActionBar and MeHeaderLayout, and each of those has its
        // own binding for its inner views.
        target.layActionBar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.lay_personal_action_bar, "field 'layActionBar'", MeActionBar.class);
        target.layHeader = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.lay_header, "field 'layHeader'", MeHeaderLayout.class);
        target.layStatusContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.lay_status_container, "field 'layStatusContainer'", ViewGroup.class);
        // layCollapsingToolbar is the only untyped lookup here, so it accepts any View.
        target.layCollapsingToolbar = butterknife.internal.Utils.findRequiredView(source, R.id.lay_collapsing_toolbar, "field 'layCollapsingToolbar'");
        target.mapView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mapView'", JMapView.class);
        // btnFollow uses the short id follow and must be a MeFollowButton. Otherwise the lookup
        // throws an exception naming 'btnFollow'.
        target.btnFollow = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.follow, "field 'btnFollow'", MeFollowButton.class);
    }

    @Override
    public void unbind() {
        MeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.laySnake = null;
        target.layNestedRefresh = null;
        target.layAppBar = null;
        target.layActionBar = null;
        target.layHeader = null;
        target.layStatusContainer = null;
        target.layCollapsingToolbar = null;
        target.mapView = null;
        target.btnFollow = null;
    }
}
