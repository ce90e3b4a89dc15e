/*
 * Static helpers for stopping animators and blending rectangles. The two stop methods differ only
 * in cancel versus end: cancel leaves animated values where they are, while end jumps them to
 * their final values. Both can first drop every listener so that no callback fires while stopping.
 * Both do nothing to an animator that has not started.
 */
package com.weltatix.jike.widget.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Rect;

public class AnimatorUtils {
    public static void cancelAnimator(Animator animator, boolean removeAllListeners) {
        if (removeAllListeners) {
            animator.removeAllListeners();
            if (animator instanceof ValueAnimator) {
                ((ValueAnimator) animator).removeAllUpdateListeners();
            }
        }
        if (animator.isStarted()) {
            animator.cancel();
        }
    }

    public static void endAnimator(Animator animator, boolean removeAllListeners) {
        if (removeAllListeners) {
            animator.removeAllListeners();
            if (animator instanceof ValueAnimator) {
                ((ValueAnimator) animator).removeAllUpdateListeners();
            }
        }
        if (animator.isStarted()) {
            animator.end();
        }
    }

    public static Rect interpolateRect(Rect from, Rect to, float progress) {
        return new Rect(interpolate(from.left, to.left, progress),
                interpolate(from.top, to.top, progress),
                interpolate(from.right, to.right, progress),
                interpolate(from.bottom, to.bottom, progress));
    }

    private static int interpolate(int from, int to, float progress) {
        // The int cast truncates toward zero. From 10 to 20 at progress 0.25 gives 12.5, stored as
        // 12; from 20 to 10 gives 17.5, stored as 17.
        return (int) (from + progress * (to - from));
    }
}
