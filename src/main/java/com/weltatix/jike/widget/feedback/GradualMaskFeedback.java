/*
 * Shows a press mask over a view by adding an overlay View to the view's parent, which must be a
 * FrameLayout or RelativeLayout. The overlay is then shifted over the view and faded in over 200
 * ms up to the mask color's alpha. On release the alpha fades back to 0 and the overlay is
 * removed. The parent's R.id.gradual_mask tag holds the overlay and marks it as present. The red,
 * green, blue and alpha fields are set in onPress, so onPress must run before onRelease or the
 * fade-out runs from 0. The maskColor field is written by both fades and read when the overlay
 * draws.
 */
package com.weltatix.jike.widget.feedback;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import android.animation.AnimatorListenerAdapter;
import io.belvinor.jellow.R;

import java.util.Arrays;

import static io.belvinor.android.sdk.attr.ResourcesKt.color;

public class GradualMaskFeedback implements TouchCallback {
    private int cornerRadius;
    private int maskColor;
    private int alpha;
    private int red;
    private int green;
    private int blue;

    public GradualMaskFeedback() {
        this(0);
    }

    public GradualMaskFeedback(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    @Override
    public void onPress(View view) {
        // The pressed view's parent must be a ViewGroup for this cast to succeed.
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        // The tag check stops a second overlay from being stacked when the view is pressed again
        // before the previous release has removed the first one.
        if ((viewGroup instanceof FrameLayout || viewGroup instanceof RelativeLayout)
                && viewGroup.getTag(R.id.gradual_mask) == null) {
            // The mask color resource depends on whether the pressed view is an ImageView.
            int maskColor = color(view.getContext(),
                    view instanceof ImageView ? R.color.black_ar25 : R.color.black_ar08);
            // The components are cached so that both fades can rebuild the color with only the
            // alpha changing.
            this.red = Color.red(maskColor);
            this.green = Color.green(maskColor);
            this.blue = Color.blue(maskColor);
            this.alpha = Color.alpha(maskColor);

            View frameView = new View(view.getContext());
            // The overlay is appended as the parent's last child and sized to the view's current
            // width and height.
            viewGroup.addView(frameView, view.getWidth(), view.getHeight());
            viewGroup.setTag(R.id.gradual_mask, frameView);
            // Posting defers the alignment until after the layout pass, so the overlay has its
            // laid-out position before it is offset.
            viewGroup.post(() -> alignOverlay(view, viewGroup, frameView));

            float[] radius = new float[8];
            // The radius is capped at half the view's height, using integer division: for a height
            // of 40 and cornerRadius 30, all eight radii are 20.
            Arrays.fill(radius, Math.min(view.getHeight() / 2, cornerRadius));
            ViewCompat.setBackground(frameView, new ShapeDrawable(new RoundRectShape(radius, null, null) {
                @Override
                public void draw(Canvas canvas, Paint paint) {
                    // The overlay draws only once its left and top match the view's, so nothing
                    // shows before alignOverlay has moved it into place.
                    if (frameView.getLeft() == view.getLeft() && frameView.getTop() == view.getTop()) {
                        if (Color.alpha(GradualMaskFeedback.this.maskColor) == 0) {
                            return;
                        }
                        paint.setColor(GradualMaskFeedback.this.maskColor);
                        paint.setStyle(Paint.Style.FILL);
                        super.draw(canvas, paint);
                    }
                }
            }));
        }

        // The fade runs even when no overlay was created. In that case fadeInFrame finds no tag
        // and does nothing.
        ValueAnimator maskFade = ValueAnimator.ofInt(0, alpha);
        maskFade.addUpdateListener(value -> fadeInFrame(viewGroup, value));
        maskFade.setInterpolator(new AccelerateDecelerateInterpolator());
        maskFade.setDuration(200);
        maskFade.start();
    }

    /**
     * Shifts the overlay by the window-coordinate difference between target and parent. For a
     * target at (120, 300) and a parent at (20, 100), the shift is (100, 200).
     */
    private static void alignOverlay(View target, ViewGroup parent, View overlay) {
        int[] productLoc = new int[2];
        target.getLocationInWindow(productLoc);
        int[] frameLoc = new int[2];
        parent.getLocationInWindow(frameLoc);
        overlay.offsetLeftAndRight(productLoc[0] - frameLoc[0]);
        overlay.offsetTopAndBottom(productLoc[1] - frameLoc[1]);
    }

    /**
     * Rebuilds the mask color from the animated alpha. It stores the color and redraws only while
     * an overlay is tagged on the parent.
     */
    private void fadeInFrame(ViewGroup viewGroup, ValueAnimator valueAnimator) {
        int maskColor = Color.argb((Integer) valueAnimator.getAnimatedValue(), red, green, blue);
        View frameView = (View) viewGroup.getTag(R.id.gradual_mask);
        if (frameView != null) {
            this.maskColor = maskColor;
            frameView.invalidate();
        }
    }

    @Override
    public void onRelease(View view) {
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        // Fades from the alpha that the last onPress read down to fully transparent.
        ValueAnimator maskFade = ValueAnimator.ofInt(alpha, 0);
        maskFade.addUpdateListener(value -> fadeOutFrame(viewGroup, value));
        maskFade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the tag after removal lets the next press create a fresh overlay.
                View frameView = (View) viewGroup.getTag(R.id.gradual_mask);
                if (frameView != null) {
                    viewGroup.removeView(frameView);
                    viewGroup.setTag(R.id.gradual_mask, null);
                }
            }
        });
        maskFade.setInterpolator(new AccelerateDecelerateInterpolator());
        maskFade.setDuration(200);
        maskFade.start();
    }

    private void fadeOutFrame(ViewGroup viewGroup, ValueAnimator valueAnimator) {
        int maskColor = Color.argb((Integer) valueAnimator.getAnimatedValue(), red, green, blue);

        View frameView = (View) viewGroup.getTag(R.id.gradual_mask);
        if (frameView != null) {
            this.maskColor = maskColor;
            frameView.invalidate();
        }
    }
}
