/*
 * Tracks a drag's direction by comparing each touch event's position with the previous event's
 * position, and reports whether the drag is mostly horizontal.
 */
package com.weltatix.jike.view.widget;

import android.view.MotionEvent;

public class DragDirectionDetector {
    private boolean horizontal = false;
    private float lastX;
    private float lastY;

    public boolean isHorizontalDrag(MotionEvent event) {
        float x = event.getX(), y = event.getY();

        // A step counts as horizontal when the x change is more than half the y change: moving 10
        // right and 15 down gives 20 > 15, so it is horizontal.
        boolean isH = Math.abs(x - lastX) * 2 > Math.abs(y - lastY);
        lastX = x;
        lastY = y;

        // Only move, up and cancel events update the answer; any other action returns the last
        // stored value.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the position means the next gesture's first step is measured from (0,
                // 0).
                lastY = 0;
                lastX = 0;
                // fallthrough
            case MotionEvent.ACTION_MOVE:
                horizontal = isH;
                break;
        }
        return horizontal;
    }
}
