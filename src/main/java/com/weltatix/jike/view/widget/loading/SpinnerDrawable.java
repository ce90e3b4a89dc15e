/*
 * Base for canvas-drawn spinners. A repeating linear animator from 0 to 1 passes each frame's
 * value to setProgress and then asks the stored Drawable.Callback to redraw. Subclasses supply
 * drawing, alpha, colour filter, reset and progress handling. setCallback must be called before
 * the animator runs or invalidate is called, because invalidate dereferences the callback.
 */
package com.weltatix.jike.view.widget.loading;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

public abstract class SpinnerDrawable {

  protected float outerSize;
  protected float innerSize;
  protected float strokeWidth;
  protected float padding;

  private ValueAnimator animator;
  private long duration;
  private Drawable.Callback callback;

  public SpinnerDrawable(Context context) {
    initDimensions(context);
    initAnimator();
  }

  public abstract void draw(Canvas canvas, Rect bounds);

  public abstract void setAlpha(int alpha);

  public abstract void setColorFilter(ColorFilter colorFilter);

  public abstract void reset();

  public abstract void setProgress(float progress);

  public void start() {
    // Subclass state is reset before the first frame, so the animation starts from progress 0.
    reset();
    // initDimensions only stores the default 1333 ms duration, so re-applying it here is what
    // passes it to the animator before starting.
    setDuration(duration);
    animator.start();
  }

  public void stop() {
    animator.cancel();
  }

  public boolean isRunning() {
    return animator.isRunning();
  }

  public void setCallback(Drawable.Callback callback) {
    this.callback = callback;
  }

  protected void invalidate() {
    // The callback gets a new transparent ColorDrawable rather than this object, since this class
    // is not itself a Drawable.
    callback.invalidateDrawable(new ColorDrawable(Color.TRANSPARENT));
  }

  private void initDimensions(Context context) {
    final float density = context.getResources().getDisplayMetrics().density;

    innerSize = 56 * density;
    outerSize = 56 * density;
    strokeWidth = 2.5f * density;
    padding = 12.5f * density;
    duration = 1333L;
  }

  private void initAnimator() {
    // With restart mode and infinite repeats, progress jumps from 1 back to 0 on each cycle.
    animator = ValueAnimator.ofFloat(0, 1);
    animator.setRepeatCount(ValueAnimator.INFINITE);
    animator.setRepeatMode(ValueAnimator.RESTART);
    animator.setInterpolator(new LinearInterpolator());
    animator.addUpdateListener(this::onAnimationUpdate);
  }

  private void onAnimationUpdate(ValueAnimator updatedAnimator) {
    float progress = (float) updatedAnimator.getAnimatedValue();
    setProgress(progress);
    invalidate();
  }

  public float getStrokeWidth() {
    return strokeWidth;
  }

  public float getOuterSize() {
    return outerSize;
  }

  public float getInnerSize() {
    return innerSize;
  }

  public void setDuration(long duration) {
    this.duration = duration;
    animator.setDuration(this.duration);
  }

}
