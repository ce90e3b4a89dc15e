/*
 * Lets a caller-supplied listener take over touch interception for a night-mode relative layout,
 * falling back to the default interception otherwise.
 */
package com.weltatix.jike.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.weltatix.jike.core.click.view.NightRelativeLayout;

public class InterceptRelativeLayout extends NightRelativeLayout {
    private InterceptListener interceptListener;

    public InterceptRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // If the listener returns true the layout takes the gesture. With no listener, or when it
        // returns false, the parent's decision applies.
        return (interceptListener != null && interceptListener.onIntercept(ev)) || super.onInterceptTouchEvent(ev);
    }

    public void setInterceptListener(InterceptListener listener) {
        this.interceptListener = listener;
    }

    public interface InterceptListener {
        boolean onIntercept(MotionEvent ev);
    }
}
