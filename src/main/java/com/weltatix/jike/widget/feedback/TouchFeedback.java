package com.weltatix.jike.widget.feedback;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

public class TouchFeedback {
    /**
     * attach to view, listen touch event in this view, and callback in this view
     */
    public static void attachTouchFeedback(View view, TouchCallback callback) {
        // The touched view also gets the callbacks.
        attachTouchFeedback(view, view, callback);
    }

    /**
     * attach to view, listen touch event in this view, and callback in click view
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void attachTouchFeedback(View touchView, View callbackView, TouchCallback callback) {
        touchView.setOnTouchListener((v, event) -> dispatchTouch(callback, callbackView, v, event));
    }

    /**
     * Always returns false so the view still handles the event itself and clicks and long presses
     * keep working. CANCEL counts as a release so feedback ends when a parent takes the gesture.
     */
    private static boolean dispatchTouch(TouchCallback callback, View callbackView, View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                callback.onPress(callbackView);
                return false;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                callback.onRelease(callbackView);
                return false;
        }
        return false;
    }

    /**
     * Clears every touch listener on the view, not only one set here.
     */
    public static void detachTouchFeedback(View view) {
        view.setOnTouchListener(null);
    }
}
