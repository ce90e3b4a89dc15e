/*
 * Cross-fades between two layered drawables. startFade restarts a 600 ms decelerating animator.
 * While it runs, each draw reads the fraction and fades, shrinks and optionally rotates the first
 * layer out while fading and growing the second in. It then invalidates itself to request the next
 * frame. With no animation running, only the second layer is drawn, at full opacity.
 */
package com.weltatix.jike.view.widget;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.animation.DecelerateInterpolator;

import com.weltatix.jike.widget.animation.AnimatorUtils;

public class CrossFadeDrawable extends LayerDrawable {
    private ValueAnimator fadeAnimator;
    private boolean reverseRotation;

    public CrossFadeDrawable(Drawable from, Drawable to, boolean reverseRotation) {
        super(new Drawable[]{from, to});
        this.reverseRotation = reverseRotation;
        // No update listener is attached; draw polls the fraction and invalidateSelf keeps frames
        // coming.
        fadeAnimator = ValueAnimator.ofFloat(1f);
        fadeAnimator.setInterpolator( new DecelerateInterpolator(2));
        fadeAnimator.setDuration(600);
    }

    public void startFade() {
        AnimatorUtils.cancelAnimator(fadeAnimator, false);
        fadeAnimator.start();
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Drawable from = getDrawable(0);
        Drawable to = getDrawable(1);
        if (from == null || to == null) {
            return;
        }

        if (fadeAnimator.isRunning()) {
            float fraction = fadeAnimator.getAnimatedFraction();
            from.setAlpha((int) (255 * (1 - fraction)));
            to.setAlpha((int) (255 * fraction));
            // The first layer scales from 1 to 0.5 and the second from 0.5 to 1. At fraction 0.5
            // both sit at 0.75 with alpha 127.
            float fromScale = 1 - fraction * 0.5f;
            float toScale = 0.5f + fraction * 0.5f;

            canvas.save();
            // Pivots are half the intrinsic width and height, measured from the canvas origin.
            int fromCenterX = from.getIntrinsicWidth() / 2;
            int fromCenterY = from.getIntrinsicHeight() / 2;
            canvas.scale(fromScale, fromScale, fromCenterX, fromCenterY);
            // Exactly one layer turns: normally the first, from 0 to 180 degrees, or the second,
            // from -180 to 0, when reverseRotation is set.
            if (!reverseRotation) {
                canvas.rotate(fraction * 180, fromCenterX, fromCenterY);
            }
            from.draw(canvas);
            canvas.restore();

            canvas.save();
            int toCenterX = to.getIntrinsicWidth() / 2;
            int toCenterY = to.getIntrinsicHeight() / 2;
            canvas.scale(toScale, toScale, toCenterX, toCenterY);
            if (reverseRotation) {
                canvas.rotate((fraction - 1) * 180, toCenterX, toCenterY);
            }
            to.draw(canvas);
            canvas.restore();
            invalidateSelf();
        } else {
            to.setAlpha(255);
            to.draw(canvas);
        }
        // Alphas are reset to 255 after every draw, so the layers are left opaque between frames.
        from.setAlpha(255);
        to.setAlpha(255);
    }

    @Override
    public Drawable mutate() {
        return this;
    }
}
