/*
 * Draws a single rounded bar that moves across equally spaced slots as a progress value changes.
 * The whole part of progress picks the current slot. The fraction makes the bar stretch toward the
 * next slot in the first half and shrink into it in the second half.
 */
package com.weltatix.jike.widget.anim;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SegmentDrawable extends Drawable implements SegmentCountSetter {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int segmentWidth;
    private int segmentCount;
    private float progress;

    public SegmentDrawable(int segmentCount, int segmentWidth, int segmentColor) {
        this.segmentCount = segmentCount;
        this.segmentWidth = segmentWidth;

        paint.setColor(segmentColor);
    }

    @Override
    public void setSegmentCount(int segmentCount) {
        this.segmentCount = segmentCount;
        invalidateSelf();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        final int totalWidth = getBounds().width();
        final int segmentHeight = getBounds().height();
        // Each slot is an equal share of the width, so segmentCount must be positive when drawing.
        final int gapWidth = totalWidth / segmentCount;
        // Nothing is drawn when a slot is too narrow to hold the bar with margin, or when there is
        // no height.
        if (gapWidth <= segmentWidth || segmentHeight <= 0) {
            return;
        }
        final int cornerRadius = segmentHeight / 2;

        // currentSegment 应该在哪个位置, progress 等于当前是哪个 segment, progressOnCurrent 等于当前 segment 展开的比例
        final int currentSegment = (int) Math.floor(progress);
        final float progressOnCurrent = progress - currentSegment;

        // Example: width 100, 4 segments, segmentWidth 5 gives gapWidth 25, horizontalShift 10,
        // expandWidth 25.
        final int horizontalShift = (gapWidth - segmentWidth) / 2;
        final int expandWidth = horizontalShift * 2 + segmentWidth;
        final int left;
        final int right;
        // With that example, progress 1.25 gives left 35 and right 52, while progress 1.75 gives
        // right 65 and left 48. At exactly 0.5 both branches give 35 to 65, so the bar does not
        // jump between halves.
        if (progressOnCurrent <= 0.5f) {

            // currentSegment 应该在位置 left ~ right
            left = gapWidth * currentSegment + horizontalShift;
            right = left + segmentWidth + (int) (expandWidth * progressOnCurrent * 2);
        } else {
            // currentSegment 应该在位置 left ~ right

            final int nextSegment = currentSegment + 1;
            right = totalWidth - (segmentCount - 1 - nextSegment) * gapWidth - horizontalShift;
            left = right - segmentWidth - (int) (expandWidth * (1 - progressOnCurrent) * 2);
        }

        canvas.drawRoundRect(new RectF(left, 0, right, segmentHeight), cornerRadius, cornerRadius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
