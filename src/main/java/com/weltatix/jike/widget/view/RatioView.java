/*
 * Gives this FrameLayout a height tied to its width: a positive rv_ratio attribute makes the
 * height exactly width × ratio, truncated to an int. Any value ≤ 0, including the default -1,
 * keeps normal measuring, and the ratio is set only from the attribute.
 */
package com.weltatix.jike.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.weltatix.jike.core.click.view.NightFrameLayout;
import io.belvinor.jellow.R;

public class RatioView extends NightFrameLayout {

    private float ratio = -1;

    public RatioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public RatioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioView);
        ratio = a.getFloat(R.styleable.RatioView_rv_ratio, -1);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            // Example: width 900 and ratio 0.75 give an exact 675, whatever the width spec's mode.
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) * ratio), MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
