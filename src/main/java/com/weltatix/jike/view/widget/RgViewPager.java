/*
 * A ViewPager with tuned swipe thresholds, a switch that turns paging off, and a left-edge rule.
 * Construction reflects into ViewPager's private fields to set the fling distance and the minimum
 * fling velocity. setFixedScroller reuses the class found there to replace the scroller. Touch
 * interception records whether the touch began in the left tenth of the width, and
 * canScrollHorizontally uses that to deny scrolling toward the start.
 */
package com.weltatix.jike.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.weltatix.jike.core.log.Logger;

import io.belvinor.android.sdk.attr.DimensionKt;

import java.lang.reflect.Field;

public class RgViewPager extends ViewPager {

    /**
     * Holds the ViewPager class found in this object's ancestry. getDeclaredField only sees fields
     * declared by that exact class. It stays null in edit mode.
     */
    private Class viewPagerClass;

    private boolean canScroll = true;
    private boolean edgeTouch;

    public RgViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        configureFlingParams();
    }

    private void configureFlingParams() {
        if (isInEditMode()) return;
        // set the fling distance
        try {
            if (viewPagerClass == null) {
                viewPagerClass = getClass();
                // The loop walks up from the runtime class until the simple name is ViewPager, so
                // the lookup also works for subclasses of RgViewPager.
                while (viewPagerClass != null && !"ViewPager".equals(viewPagerClass.getSimpleName())) {
                    viewPagerClass = viewPagerClass.getSuperclass();
                }
            }

            assert viewPagerClass != null;
            Field mScroller;
            mScroller = viewPagerClass.getDeclaredField("mFlingDistance");
            mScroller.setAccessible(true);
            // Both values are converted from dp to pixels: 5dp for distance and 80dp for velocity.
            // A failure in either block is only logged and leaves ViewPager's default in place.
            mScroller.set(this, DimensionKt.dip(this, 5));

        } catch (Exception e) {
            Logger.d(e.toString());
        }
        // set the minimum fling velocity
        try {
            Field mScroller;
            mScroller = viewPagerClass.getDeclaredField("mMinimumVelocity");
            mScroller.setAccessible(true);
            mScroller.set(this, DimensionKt.dip(this, 80));
        } catch (Exception e) {
            Logger.d(e.toString());
        }
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setFixedScroller(int startDuration) {
        // 替换mScroller，使用固定的滑动时长
        try {
            // This uses viewPagerClass as filled in by configureFlingParams. Any failure is logged
            // and the existing scroller stays.
            Field mScroller = viewPagerClass.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedDurationScroller scroller = new FixedDurationScroller(getContext(), startDuration);
            mScroller.set(this, scroller);
        } catch (Exception e) {
            Logger.d(e.toString());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With paging off, touches are neither consumed nor intercepted here.
        if (!canScroll) {
            return false;
        }
        // An IllegalArgumentException from the base handling is logged and reported as not handled
        // instead of propagating.
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Logger.e(e.toString());
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            return false;
        }
        // On a 1080px-wide pager, x = 100 gives 0.093 and marks an edge touch, while x = 120 gives
        // 0.111 and does not.
        edgeTouch = ev.getX() / this.getWidth() < 0.1f;
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Logger.e(e.toString());
            return false;
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!canScroll) {
            return false;
        }
        // A negative direction means toward the start. It is reported as unscrollable while the
        // last intercepted touch was an edge touch; otherwise the base answer is returned.
        return direction < 0 && edgeTouch ? false : super.canScrollHorizontally(direction);
    }
}
