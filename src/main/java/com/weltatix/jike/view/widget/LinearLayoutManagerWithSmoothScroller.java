/*
 * Vertical layout manager whose smooth scrolls land the target item at a fixed pixel offset from
 * the edge. `smoothScrollToPosition` creates a `SnapScroller` carrying `snapMargin` (0 for
 * position 0). The scroller takes its direction from the outer manager, snaps to start or end by
 * `getReverseLayout`, shifts the fit distance by the offset and reports a fixed duration.
 */
package com.weltatix.jike.view.widget;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class LinearLayoutManagerWithSmoothScroller extends ExactOffsetLinearLayoutManager {

    private int snapMargin;
    private boolean reverseLayout;

    public LinearLayoutManagerWithSmoothScroller(Context context, int snapMargin) {
        this(context, false, snapMargin);
    }

    public LinearLayoutManagerWithSmoothScroller(Context context, boolean reverseLayout) {
        this(context, reverseLayout, 0);
    }

    public LinearLayoutManagerWithSmoothScroller(Context context, boolean reverseLayout, int snapMargin) {
        super(context, VERTICAL, false);
        this.reverseLayout = reverseLayout;
        this.snapMargin = snapMargin;
    }

    public void setSnapMargin(int snapMargin) {
        this.snapMargin = snapMargin;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Position 0 always uses offset 0, so the first item ends flush with the top.
        RecyclerView.SmoothScroller scroller = new SnapScroller(recyclerView.getContext(), position == 0 ? 0 : snapMargin);
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    private class SnapScroller extends LinearSmoothScroller {

        private int snapOffset;

        SnapScroller(Context context, int offset) {
            super(context);
            snapOffset = offset;
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return LinearLayoutManagerWithSmoothScroller.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int getVerticalSnapPreference() {
            // The snap side follows the manager's current `getReverseLayout` value.
            return LinearLayoutManagerWithSmoothScroller.this.getReverseLayout() ? SNAP_TO_END : SNAP_TO_START;
        }

        @Override
        protected int getHorizontalSnapPreference() {
            return LinearLayoutManagerWithSmoothScroller.this.getReverseLayout() ? SNAP_TO_END : SNAP_TO_START;
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            switch (snapPreference) {
                case SNAP_TO_START:
                    // The offset leaves a gap before the view: boxStart 0, viewStart 500 and
                    // offset 48 give -452, which moves the view's top to 48.
                    return boxStart - viewStart + snapOffset;
                case SNAP_TO_END:
                    return boxEnd - viewEnd - snapOffset;
                // The view is moved only when it lies outside the box inset by the offset;
                // otherwise 0 means no scroll.
                case SNAP_TO_ANY:
                    final int dtStart = boxStart - viewStart + snapOffset;
                    if (dtStart > 0) {
                        return dtStart;
                    }
                    final int dtEnd = boxEnd - viewEnd - snapOffset;
                    if (dtEnd < 0) {
                        return dtEnd;
                    }
                    return 0;
            }
            // Reached only for a preference that is none of the three SNAP_ constants.
            throw new IllegalArgumentException("snap preference should be one of the"
                    + " constants defined in SmoothScroller, starting with SNAP_");
        }

        @Override
        protected int calculateTimeForScrolling(int dx) {
            // Every distance asked about maps to 300 ms, so the scroll speed does not depend on
            // distance.
            return 300;
        }
    }
}
