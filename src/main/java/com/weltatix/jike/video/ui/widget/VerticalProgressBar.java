/*
 * Draws a vertical bar: a white fill, anchored to the bottom of a gray rounded track, whose height
 * follows a progress fraction. The fill is built once at construction, and setProgress resizes it.
 */
package com.weltatix.jike.video.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import io.belvinor.jellow.R;
import com.weltatix.jike.widget.view.ViewDecorator;
import io.belvinor.android.sdk.attr.ResourcesKt;

public class VerticalProgressBar extends FrameLayout {

    private View progressFill;

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews() {
        setBackgroundColor(ResourcesKt.color(getContext(), R.color.jike_text_medium_gray));
        progressFill = new View(getContext());
        progressFill.setBackgroundColor(ResourcesKt.color(getContext(), R.color.white));
        ViewDecorator.newShadow().setCornerRadius(0.5F).bind(this);
        // fill grows upward from the bottom edge
        final LayoutParams params = new LayoutParams(-2, -1);
        params.gravity = Gravity.BOTTOM;
        addView(progressFill, params);
    }

    public void setProgress(float progress) {
        // The fraction is turned into pixels from the bar's current height, e.g. 200 px tall at
        // 0.25 gives a 50 px fill. Before the first layout, getHeight() is 0, so the fill stays
        // empty.
        progressFill.getLayoutParams().height = (int) (getHeight() * progress);
        // Changing the LayoutParams height alone does not remeasure the child, so a new layout
        // pass is requested.
        progressFill.requestLayout();
    }

}
