/*
 * Slides this layout off the bottom of the content area and back with translationY animators. It
 * switches to GONE when a hide ends and to VISIBLE when a show starts. slide takes a signed
 * distance: a positive value past the threshold hides, a negative one shows, and smaller
 * magnitudes do nothing. Each direction ends a running opposite animation before starting its own,
 * and the hide animator is rebuilt whenever the content height changes.
 */
package com.weltatix.jike.view.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.weltatix.jike.core.click.view.NightRelativeLayout;
import android.animation.AnimatorListenerAdapter;
import com.weltatix.jike.core.util.DisplayUtil;

/**
 * 说明：底部弹出菜单
 */
public class BottomSlideLayout extends NightRelativeLayout {
    /**
     * Dead zone for slide, so values from -10 to 10 are ignored.
     */
    private static final int MIN_SLIDE_OFFSET = 10;
    // 滑动动画
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;
    /**
     * Content height the current hideAnimator was built for; the local of the same name in slide
     * shadows it.
     */
    private int screenHeight;

    public BottomSlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShown(boolean shown) {
        // Always passes plus or minus 20, twice the threshold, so the call always leaves the dead
        // zone.
        slide((shown ? -MIN_SLIDE_OFFSET : MIN_SLIDE_OFFSET) * 2);
    }

    // 控制展现菜单的动画
    public void slide(int dy) {
        if (dy > MIN_SLIDE_OFFSET) {
            if (showAnimator != null && showAnimator.isRunning()) showAnimator.end();
            int screenHeight = DisplayUtil.getContentHeight();
            if (hideAnimator == null || this.screenHeight != screenHeight) {
                // The target puts the top edge at the content bottom: with top 1500, translation 0
                // and height 1800, translationY runs to 300.
                hideAnimator = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), screenHeight - getY());
                hideAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setVisibility(View.GONE);
                    }
                });
                this.screenHeight = screenHeight;
            }

            // Skipped when the view is already GONE or the hide has already started.
            if (!hideAnimator.isStarted() && getVisibility() != GONE) {
                hideAnimator.start();
            }
        } else if (dy < -MIN_SLIDE_OFFSET) {
            // end() fires onAnimationEnd, so a hide cut short still sets GONE, and the visibility
            // check below then lets the show start.
            if (hideAnimator != null && hideAnimator.isRunning()) hideAnimator.end();
            if (showAnimator == null) {
                // Built only once, so its start value is the translationY at the first show.
                showAnimator = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), 0);
                showAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        setVisibility(VISIBLE);
                    }
                });
            }

            if (!showAnimator.isStarted() && getVisibility() != VISIBLE) {
                showAnimator.start();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // end() jumps to the final translation and runs end listeners, so a hide in progress still
        // leaves the view GONE.
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.end();
        }
        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.end();
        }
    }
}
