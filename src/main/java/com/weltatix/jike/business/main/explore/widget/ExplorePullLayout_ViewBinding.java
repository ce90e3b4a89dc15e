/*
 * Gives an explore pull layout its header, square area, card stack, mask and three floating
 * buttons by looking each up in the source view, and takes them away again in unbind. The lookups
 * run in declaration order, and the first missing or mistyped view throws. A layout therefore has
 * to declare all seven ids with matching view classes.
 */
package com.weltatix.jike.business.main.explore.widget;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

/**
 * ButterKnife binding of ExplorePullLayout (what its annotation processor would generate).
 */
public class ExplorePullLayout_ViewBinding implements Unbinder {
    private ExplorePullLayout target;

    public ExplorePullLayout_ViewBinding(ExplorePullLayout target, View source) {
        this.target = target;

        target.layHeader = Utils.findRequiredViewAsType(source, R.id.layHeader, "field 'layHeader'", com.weltatix.jike.business.main.explore.widget.ExploreToolbarLayout.class);
        target.laySquare = Utils.findRequiredViewAsType(source, R.id.laySquare, "field 'laySquare'", com.weltatix.jike.business.main.explore.widget.ExploreSquareLayout.class);
        // The field's name suggests a recycler view, but the view with this id must be a
        // CardStackView.
        target.cardRecyclerView = Utils.findRequiredViewAsType(source, R.id.cardRecyclerView, "field 'cardRecyclerView'", com.weltatix.jike.business.main.explore.cardstackview.CardStackView.class);
        target.maskView = Utils.findRequiredViewAsType(source, R.id.maskView, "field 'maskView'", android.view.View.class);
        // The three buttons share one class, ExploreFAB, and differ only by id.
        target.fabPrev = Utils.findRequiredViewAsType(source, R.id.fabPrev, "field 'fabPrev'", com.weltatix.jike.business.main.explore.widget.ExploreFAB.class);
        target.fabNext = Utils.findRequiredViewAsType(source, R.id.fabNext, "field 'fabNext'", com.weltatix.jike.business.main.explore.widget.ExploreFAB.class);
        target.fabTools = Utils.findRequiredViewAsType(source, R.id.fabTools, "field 'fabTools'", com.weltatix.jike.business.main.explore.widget.ExploreFAB.class);
    }

    @Override
    public void unbind() {
        ExplorePullLayout target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first turns any second unbind into an IllegalStateException.
        this.target = null;

        target.layHeader = null;
        target.laySquare = null;
        target.cardRecyclerView = null;
        target.maskView = null;
        target.fabPrev = null;
        target.fabNext = null;
        target.fabTools = null;
    }
}
