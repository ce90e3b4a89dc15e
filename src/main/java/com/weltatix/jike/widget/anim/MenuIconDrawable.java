package com.weltatix.jike.widget.anim;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;

import static com.weltatix.jike.core.ServiceHub.getApplication;
import static io.belvinor.android.sdk.attr.DimensionKt.dip;

/**
 * Two filled bars that morph into a triangle-like shape and rotate 90 degrees as progress goes
 * from 0 to 1.
 */
public class MenuIconDrawable extends Drawable {

    /*
     * Paths of the two halves of the icon
     */
    private final Path leftPath = new Path();
    private final Path rightPath = new Path();
    private final Paint paint = new Paint();
    private final RectF bounds = new RectF();
    /*
     * The stroke width
     */
    private final int strokeWidth = dip(getApplication(), 1);
    /*
     * Progress
     */
    private float progress = 1;
    /*
     * The width of each bar when the progress is 0
     */
    private float spacing;
    /*
     * The width of the bounds
     */
    private float width;
    /*
     * The height of the bounds
     */
    private float height;
    /*
     * Whether the icon is flipped
     */
    private boolean flipped;
    /*
     * The height of the bars
     */
    private float barHeight;
    /*
     * The gap between the two bars when the progress is 0
     */
    private float inset;
    /*
     * The animation for toggling the state of the icon
     */
    private ValueAnimator animator;
    /*
     * The play time of the cancelled animation, resumed by the next one
     */
    private long pausedPlayTime;

    public MenuIconDrawable() {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(strokeWidth);
        spacing = dip(getApplication(), 2);
        barHeight = dip(getApplication(), 10);
        inset = dip(getApplication(), 4);

        animator = new ValueAnimator();
        animator.addUpdateListener(MenuIconDrawable.this::onAnimatorUpdate);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /*
     * Update the drawable with the animation values
     */
    private void onAnimatorUpdate(ValueAnimator valueAnimator) {
        progress = (float) valueAnimator.getAnimatedValue();
        invalidateSelf();
    }

    /*
     * Setup bounds and other measurements as they are available
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds.set(bounds);
        width = this.bounds.width();
        height = this.bounds.height();
    }

    // Draw the icon
    @Override
    public void draw(Canvas canvas) {

        leftPath.rewind();
        rightPath.rewind();

        paint.setStyle(Paint.Style.FILL);

        // At progress 1 the gap becomes half a stroke negative, so the halves overlap and no seam
        // shows.
        float topLeftBottomLeftEndX = lerp(inset, -strokeWidth / 2, progress);
        // At progress 1 the left half's width is barHeight * tan(30°), giving a 60-degree slanted
        // edge.
        float topBottomLeftStartX = lerp(spacing, (float) (barHeight * Math.tan(Math.PI / 6)), progress);
        float topLeftStartY = lerp(0, topBottomLeftStartX, progress);
        float bottomLeftEndY = topBottomLeftStartX * 2 + topLeftBottomLeftEndX;
        float topRightEndX = lerp(bottomLeftEndY, topBottomLeftStartX + topLeftBottomLeftEndX, progress);

        leftPath.moveTo(0, 0);
        leftPath.lineTo(topLeftStartY, -barHeight);
        leftPath.lineTo(topBottomLeftStartX, -barHeight);
        leftPath.lineTo(topBottomLeftStartX, 0);
        leftPath.close();

        rightPath.moveTo(topBottomLeftStartX + topLeftBottomLeftEndX, 0);
        rightPath.lineTo(topBottomLeftStartX + topLeftBottomLeftEndX, -barHeight);
        rightPath.lineTo(topRightEndX, -barHeight);
        rightPath.lineTo(bottomLeftEndY, 0);
        rightPath.close();

        // save/restore keeps the translate and rotate from leaking into later drawing on the
        // shared canvas.
        canvas.save();
        // Horizontal offset
        canvas.translate(lerp(0, barHeight / 8, progress), 0);

        // Rotate
        float rotation = flipped ? 1 - progress : progress;

        float startRotation = flipped ? 90 : 0;
        // Rotation runs from 0 to 90 degrees unflipped and 180 down to 90 flipped, around the
        // bounds' center.
        canvas.rotate(lerp(startRotation, startRotation + 90, rotation), width / 2, height / 2);

        // Center icon
        canvas.translate(width / 2 - bottomLeftEndY / 2, (height / 2 + barHeight / 2));

        // Draw
        canvas.drawPath(leftPath, paint);
        canvas.drawPath(rightPath, paint);
        canvas.restore();
    }

    /*
     * Set whether or not the icon should be flipped
     */
    public void setFlipped(boolean flipped, boolean animated) {
        // A running animation is cancelled and its play time kept, so the next animation resumes
        // partway instead of restarting.
        this.flipped = flipped;
        if (animator.isRunning()) {
            pausedPlayTime = animator.getCurrentPlayTime();
            animator.cancel();
        }
        if (animated) {
            animateToggle();
        } else {
            // Without animation progress jumps straight to the end value: 0 when flipped, 1
            // otherwise.
            progress = flipped ? 0 : 1;
            invalidateSelf();
        }
    }

    /*
     * Returns whether the icon is flipped or not
     */
    public boolean isFlipped() {
        return flipped;
    }

    /*
     * Set the alpha of the icon
     */
    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    /*
     * Set the color filter of the icon
     */
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    /*
     * Set the icon color
     */
    public void setIconColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /*
     * Animate the progress towards the current state
     */
    private void animateToggle() {
        // Starts from the current progress, so reversing mid-animation continues smoothly from
        // where the icon is.
        animator.setFloatValues(progress, flipped ? 0 : 1);
        animator.start();
        // Must follow start(); the saved play time is then cleared so it applies only once.
        animator.setCurrentPlayTime(pausedPlayTime);
        pausedPlayTime = 0;
    }

    /**
     * Set the geometry of the bars that make up the icon
     */
    public void setGeometry(float spacing, float barHeight, float inset) {
        this.spacing = spacing;
        this.barHeight = barHeight;
        this.inset = inset;
        invalidateSelf();
    }

    public void toggle() {
        setFlipped(!flipped, true);
    }

    /*
     * Linear interpolation used for animating the values of the icon
     */
    private float lerp(float startValue, float endValue, float progress) {
        // Not clamped: progress outside 0..1 extrapolates past both ends.
        return startValue + progress * (endValue - startValue);
    }
}
