/*
 * A Scroller whose scrolls all take the duration given to its constructor, whatever duration the
 * caller passes.
 */
package com.weltatix.jike.view.widget;

import android.content.Context;
import android.widget.Scroller;

/**
 * 时长固定的 {@link Scroller}
 */
public class FixedDurationScroller extends Scroller {

    /**
     * Milliseconds, the unit Scroller's startScroll uses; it replaces both the default and any
     * explicit duration.
     */
    private final int duration;

    public FixedDurationScroller(Context context, int duration) {
        super(context);
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Use fixed duration
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
