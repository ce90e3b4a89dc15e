/*
 * Smooth scroller that, once the target view is laid out, works out the straight-line distance to
 * bring it into view. It then scrolls there either at a constant speed with a linear interpolator
 * or with LinearSmoothScroller's deceleration timing. ScrollCallback only supplies defaults:
 * onStop does nothing and both flags return false.
 */
package com.weltatix.jike.core.scaffold.adapter;

import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSmoothScroller;

public class PageSmoothScroller extends LinearSmoothScroller {

    private final LinearInterpolator interpolator;
    private final float millisPerPixel;
    private final boolean fixedSpeed;

    PageSmoothScroller(Context context, boolean fixedSpeed) {
        super(context);
        this.interpolator = new LinearInterpolator();
        this.fixedSpeed = fixedSpeed;
        // Computed once from the display density, so fixed-speed durations scale with distance in
        // pixels.
        this.millisPerPixel = calculateSpeedPerPixel(context.getResources()
                .getDisplayMetrics());
    }

    @Override
    protected void onTargetFound(View targetView, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
        final int dx = calculateDxToMakeVisible(targetView, getHorizontalSnapPreference());
        final int dy = calculateDyToMakeVisible(targetView, getVerticalSnapPreference());
        // Offsets of 30 and 40 give a distance of 50.
        final int distance = (int) Math.sqrt(dx * dx + dy * dy);
        final int time;
        if (fixedSpeed) {
            time = (int) (distance * millisPerPixel);
        } else {
            time = calculateTimeForDeceleration(distance);
        }
        // A time of 0 means the view is already in place, so the action is left unchanged.
        if (time > 0) {
            // The offsets are negated because they describe how the view must move, while the
            // action scrolls the content the opposite way.
            action.update(-dx, -dy, time, fixedSpeed ? interpolator : mDecelerateInterpolator);
        }
    }

    public static class ScrollCallback {
        public void onStop(boolean beCanceled) {
        }

        public boolean isCancelable() {
            return false;
        }

        public boolean isInterruptible() {
            return false;
        }
    }
}
