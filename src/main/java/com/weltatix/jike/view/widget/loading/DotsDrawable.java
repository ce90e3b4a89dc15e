/*
 * Draws a three-dot loading animation. In each third of the cycle, one filled dot swaps places
 * with the next outlined dot along mirrored half-circle arcs. The base class's animator calls
 * setProgress, which turns progress into the active step and an eased fraction, and draw reads
 * both to place the dots.
 */
package com.weltatix.jike.view.widget.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.animation.Interpolator;

import com.weltatix.jike.core.ServiceHub;

import io.belvinor.android.sdk.attr.ResourcesKt;
import io.belvinor.jellow.R;

public class DotsDrawable extends SpinnerDrawable {

  private static final int defaultColor = ResourcesKt.color(ServiceHub.getApplication(), R.color.white);
  private static final Interpolator interpolator = new androidx.interpolator.view.animation.FastOutSlowInInterpolator();

  private final Paint paint = new Paint();
  private final RectF bounds = new RectF();

  private float stepSize;

  private float interpolated;
  private int step;
  private int color;

  /**
   * super() runs the base setup first, so the animator exists before setDuration. This class's
   * sizes then replace the base ones, and initDimensions must come before initAnimator so the
   * paint gets the 1.5dp stroke.
   */
  public DotsDrawable(Context context) {
    super(context);
    setDuration(1500L);
    initDimensions(context);
    initAnimator();
  }

  private void initDimensions(Context context) {
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

    outerSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, displayMetrics);
    innerSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, displayMetrics);
    strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, displayMetrics);
    stepSize = 1 / 3f;
  }

  @Override
  public void reset() {
  }

  private void initAnimator() {
    color = defaultColor;

    paint.setAntiAlias(true);
    paint.setStrokeWidth(getStrokeWidth());
    paint.setStyle(Paint.Style.FILL);
  }

  @Override
  public void draw(Canvas canvas, Rect bounds) {
    paint.setColor(color);

    int saveCount = canvas.save();

    RectF bounds1 = this.bounds;
    bounds1.set(bounds);

    float centerY = getInnerSize() / 2f;
    float dotRadius = computeDotRadius(bounds1);
    float dotRadius2 = 2 * dotRadius;
    float dotRadius4 = 2 * dotRadius2;
    // Example: bounds 160 wide and 40 high give dotRadius min(10, 20) = 10, so the resting centres
    // 4r + (3i+1)r are 50, 80 and 110. Steps 0 and 1 travel 30, one gap. Step 2 travels 60 because
    // dot 2 moves back over dot 1 to the first place while dot 0 moves to the last.
    float viewWidth = step == 2 ? 3 * dotRadius2 : 3 * dotRadius;
    float transX = viewWidth * (step == 2 ? -interpolated : interpolated);
    float startX = step == 2 ? transX + viewWidth / 2 : transX - viewWidth / 2;

    // y = sqrt(r^2 - x^2)
    double centerYOffsetDouble = viewWidth / 2;
    // As interpolated goes from 0 to 1, startX runs from -viewWidth/2 to +viewWidth/2, so the root
    // stays real and traces a half circle. In step 0 at interpolated 0.5, startX is 0 and offsetY
    // peaks at 15.
    double offsetY = Math.sqrt(Math.pow(centerYOffsetDouble, 2) - Math.pow(startX, 2));
    float transY = (float) (step % 2 == 0 && step != 2 ? offsetY : -offsetY);

    for (int i = 0; i < 3; i++) {
      // the circle could be moving or static
      if (i == step) {
        paint.setStyle(Paint.Style.FILL);
        float cx = dotRadius4 + (i * 2 + 1) * dotRadius + i * dotRadius;
        // The radius shrinks by half the stroke so that outlined dots fit in the same footprint as
        // the filled one.
        canvas.drawCircle(cx + transX, centerY - transY, dotRadius - getStrokeWidth() / 2, paint);
      } else {
        float cx = dotRadius2 * 2 + (i * 2 + 1) * dotRadius + i * dotRadius;
        if (i == (step + 1) % 3) {
          paint.setStyle(Paint.Style.STROKE);
          canvas.drawCircle(cx - transX, centerY + transY, dotRadius - getStrokeWidth() / 2, paint);
        } else {
          paint.setStyle(Paint.Style.STROKE);
          canvas.drawCircle(cx, centerY, dotRadius - getStrokeWidth() / 2, paint);
        }
      }
    }

    canvas.restoreToCount(saveCount);
  }

  private float computeDotRadius(RectF bounds) {
    return Math.min((bounds.width() / 8f) / 2f, bounds.height() / 2);
  }

  @Override
  public void setProgress(float progress) {
    // Progress 0.5 gives step (int)(1.5) = 1 and a local fraction (0.5 - 1/3) / (1/3) = 0.5, which
    // is eased before draw uses it.
    step = (int) (progress / stepSize);
    float loopProgress = progress - step * stepSize;
    interpolated = interpolator.getInterpolation(loopProgress / stepSize);
    invalidate();
  }

  @Override
  public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
    invalidate();
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    paint.setColorFilter(colorFilter);
    invalidate();
  }

  /**
   * This only stores the colour, with no invalidate, so it shows on the next draw.
   */
  public void setColor(int color) {
    this.color = color;
  }
}
