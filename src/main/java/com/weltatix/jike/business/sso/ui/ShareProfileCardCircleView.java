/*
 * Draws a large filled yellow circle whose top touches the view's top edge, so only a shallow dome
 * shows near the top.
 */
package com.weltatix.jike.business.sso.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.weltatix.jike.core.util.DisplayUtil;

import io.belvinor.android.sdk.attr.DimensionKt;
import io.belvinor.android.sdk.attr.ResourcesKt;
import io.belvinor.jellow.R;

public class ShareProfileCardCircleView extends View {

    private Paint paint = new Paint();
    private int radius;

    public ShareProfileCardCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareProfileCardCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        paint.setColor(ResourcesKt.color(context,R.color.yellow));
        paint.setStyle(Paint.Style.FILL);
        radius = DimensionKt.dip(context, 1000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The center is at half the screen width, not the view's own width. Example: with a 1080
        // px screen and a radius of 3000 px, the edges at 540 px from the center fill from about
        // y=49.
        canvas.drawCircle(DisplayUtil.getScreenWidth() / 2, radius, radius, paint);
    }
}
