/*
 * Makes this RelativeLayout's height follow its width. When ratio is positive, onMeasure replaces
 * the height spec with an exact height of width × ratio, truncated to an int, before the parent
 * measures. The ratio comes from the rrl_ratio attribute or setRatio, and any value ≤ 0, including
 * the default -1, keeps normal measuring.
 */
package com.weltatix.jike.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.weltatix.jike.core.click.view.NightRelativeLayout;
import io.belvinor.jellow.R;

public class RatioRelativeLayout extends NightRelativeLayout {

    private float ratio = -1;

    public RatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioRelativeLayout);
        ratio = a.getFloat(R.styleable.RatioRelativeLayout_rrl_ratio, -1);
        a.recycle();
    }

    /**
     * Requests a layout so the new ratio applies on the next measure.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            // Example: width 1080 and ratio 0.5 give an exact 540. The width spec's size is used
            // whatever its mode.
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) * ratio), MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
