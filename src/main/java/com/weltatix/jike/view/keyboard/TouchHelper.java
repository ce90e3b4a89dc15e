/*
 * Turns a view's touch events into press callbacks for a set of listeners. On the first down it
 * marks the press, calls onPress and posts a runnable that reposts itself and reports a progress
 * fraction on each tick until the press ends or the tick budget runs out. Up and cancel clear the
 * pressed flag, and the runnable then resets its counter on its next run. Callers feed every event
 * through handleTouch.
 */
package com.weltatix.jike.view.keyboard;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.weltatix.jike.core.util.ContextUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class TouchHelper {
    private boolean pressed = false;
    private List<PressCallback> listeners = new ArrayList<>();
    private View view;
    /**
     * Ticks elapsed in the current press; reset to 0 by the runnable once the press ends or the
     * budget is exceeded.
     */
    private int tickCount = 0;
    /**
     * Tick budget for progress to reach 1; setDuration stores milliseconds divided by 10, matching
     * the 10L repost delay.
     */
    private float duration = 30f;
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // With duration 30, ticks 1 to 31 are sent, the last one as min(31/30, 1) = 1; the
            // next run finds 31 > 30 and resets.
            if (pressed && tickCount <= duration) {
                ++tickCount;
                Observable.fromIterable(listeners)
                        .forEach(it -> dispatchProgress(it));
                ContextUtils.postDelayed(view.getContext(), this, 10L);
            } else {
                tickCount = 0;
            }
        }

        private void dispatchProgress(PressCallback it) {
            // Fraction of the budget used, capped at 1; for example, tick 15 of 30 gives 0.5.
            float progress = Math.min((float) tickCount / duration, 1);
            it.onProgress(progress);
        }
    };
    private int touchSlop;
    private float downX;
    private float downY;

    public TouchHelper(View view) {
        this.view = view;
        touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    /**
     * Callbacks that are equal to one already added are ignored, so none is notified twice per
     * event.
     */
    public void addListener(PressCallback callback) {
        if (!listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    public void handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A second down while pressed does not restart the runnable or repeat onPress, but
                // it still moves the reference point below.
                if (!pressed) {
                    pressed = true;
                    view.post(tickRunnable);
                    Observable.fromIterable(listeners).forEach((Consumer<PressCallback>) PressCallback::onPress);
                }
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if (pressed) {
                    pressed = false;
                    // Straight-line distance in raw screen coordinates; a move of 3 px and 4 px
                    // gives 5, which is compared with the scaled touch slop.
                    double moveDistance = Math.sqrt(Math.pow(Math.abs(event.getRawX() - downX), 2) + Math.pow(Math.abs(event.getRawY() - downY), 2));
                    boolean isMove = moveDistance >= touchSlop;
                    Observable.fromIterable(listeners)
                            .forEach(it -> dispatchRelease(isMove, it));
                }
                break;
            case MotionEvent.ACTION_CANCEL: {
                if (pressed) {
                    pressed = false;
                    // On cancel, listeners whose isHolding returns true get no onCancel.
                    Observable.fromIterable(listeners)
                            .filter((Predicate<PressCallback>) TouchHelper::isNotHolding)
                            .forEach((Consumer<PressCallback>) PressCallback::onCancel);
                }
                break;
            }
        }
    }

    private static void dispatchRelease(boolean isMove, PressCallback it) {
        if (isMove) {
            it.isHolding();
        } else {
            it.onCancel();
        }
    }

    private static boolean isNotHolding(PressCallback it) {
        return !it.isHolding();
    }

    /**
     * Takes milliseconds, so 500 gives 50 ticks; anything under 10 gives 0, and the first tick
     * then already reports progress 1.
     */
    public void setDuration(long duration) {
        this.duration = duration / 10L;
    }

    /**
     * Base listener with no-op defaults; subclasses override only what they need, and the default
     * isHolding of false lets cancel reach them.
     */
    public static class PressCallback {
        public void onPress() {
        }

        public void onProgress(float progress) {
        }

        public void onCancel() {
        }

        public boolean isHolding() {
            return false;
        }
    }
}
