/*
 * Draws a rectangular border around its children with a gap in the top edge, and places a quote
 * image, tinted in the border color, in that gap. initDrawing sets up the paints, the image and
 * its square target size, and adds half of that size to the top padding. onSizeChanged then builds
 * the border path and positions the image, and onDraw paints both beneath the children.
 */
package com.weltatix.jike.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.weltatix.jike.core.click.view.NightLinearLayout;
import com.weltatix.jike.widget.animation.BitmapUtils;

import io.belvinor.android.sdk.attr.DimensionKt;
import io.belvinor.android.sdk.attr.ResourcesKt;
import io.belvinor.jellow.R;

public class ShareTextBoundLayout extends NightLinearLayout {

    private Rect bitmapSrcRect = new Rect();
    private Rect bitmapDstRect = new Rect();

    private Path borderPath;
    private Paint strokePaint;
    private Bitmap quoteBitmap;
    private Paint bitmapPaint;
    private int strokeWidth;

    public ShareTextBoundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initDrawing();
    }

    public ShareTextBoundLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initDrawing() {
        strokeWidth = DimensionKt.dip(this, 2);
        int strokeColor = ResourcesKt.color(getContext(), R.color.light_grayish_blue_dce);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        borderPath = new Path();

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        // SRC_ATOP keeps the bitmap's alpha but replaces its colors with strokeColor, so the image
        // takes the border color.
        bitmapPaint.setColorFilter(new PorterDuffColorFilter(strokeColor, PorterDuff.Mode.SRC_ATOP));
        quoteBitmap = BitmapUtils.drawableToBitmap(ContextCompat.getDrawable(getContext(), R.drawable.ic_daily_quote_left));
        bitmapSrcRect.set(0, 0, quoteBitmap.getWidth(), quoteBitmap.getHeight());
        int bitmapSize;
        if (isInEditMode()) {
            bitmapSize = DimensionKt.dip(this, 24);
        } else {
            bitmapSize = (int) getResources().getDimension(R.dimen.share_quote_size);
        }
        bitmapDstRect.set(0, 0, bitmapSize, bitmapSize);

        // Half the image height is added to the top padding so children start at the top border
        // line, which runs through the image's vertical middle.
        setPadding(getPaddingLeft(), getPaddingTop() + bitmapSize / 2, getPaddingRight(), getPaddingBottom());
        // View groups skip onDraw by default; this enables it so the border and image get drawn.
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        borderPath.reset();
        // Coordinates are inset by half the stroke so the line lies fully inside the view. Take a
        // 48px image, a 4px stroke, 16px for 8dp and w = 600. The top line runs at y = 26 from x =
        // 2 to 100, the gap spans 100 to 180, and the image lands at x 116 to 164, centered in the
        // gap.
        int bitmapTopBound = bitmapDstRect.height() / 2 + strokeWidth / 2;
        borderPath.moveTo(strokeWidth / 2, bitmapTopBound);
        int sectionWidth = w / 6;
        borderPath.lineTo(sectionWidth, bitmapTopBound);

        int bitmapHGap = DimensionKt.dip(this, 8);
        borderPath.moveTo(sectionWidth + bitmapDstRect.width() + 2 * bitmapHGap, bitmapTopBound);
        borderPath.lineTo(w - strokeWidth / 2, bitmapTopBound);
        borderPath.lineTo(w - strokeWidth / 2, h - strokeWidth / 2);
        borderPath.lineTo(strokeWidth / 2, h - strokeWidth / 2);
        borderPath.lineTo(strokeWidth / 2, bitmapTopBound);

        // offsetTo keeps the square's size and only moves it: to the gap's start plus one margin,
        // at the top edge.
        bitmapDstRect.offsetTo(sectionWidth + bitmapHGap, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Children are drawn after onDraw, so they appear above the border and the image.
        super.onDraw(canvas);
        canvas.drawPath(borderPath, strokePaint);
        canvas.drawBitmap(quoteBitmap, bitmapSrcRect, bitmapDstRect, bitmapPaint);
    }

}
