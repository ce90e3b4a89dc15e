/*
 * Text view preset to an 18dp minimum square with centred dark grey text at the text_12 size. Its
 * background colour comes from the ct_color attribute and defaults to the jike_yellow colour
 * resource. The colour resource id, not a resolved colour, is passed to
 * ViewDecorator.bindColorBackground, and that call is skipped in the layout editor.
 */
package com.weltatix.jike.widget.view;

import static io.belvinor.android.sdk.attr.ResourcesKt.color;
import static io.belvinor.android.sdk.attr.DimensionKt.dip;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.weltatix.jike.core.click.view.DaTextView;
import com.weltatix.jike.core.util.ResUtil;
import io.belvinor.jellow.R;

public class CircleTextView extends DaTextView {
    public CircleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        int size = dip(this, 18);
        setMinWidth(size);
        setMinHeight(size);
        setTextColor(color(context, R.color.text_dark_gray));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ResUtil.getDimensionPixelSize(R.dimen.text_12));
        setGravity(Gravity.CENTER);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleTextView);
        int backgroundColor = a.getResourceId(R.styleable.CircleTextView_ct_color, R.color.jike_yellow);
        // The id is read out before recycle, so the TypedArray is returned at once and not used
        // afterwards.
        a.recycle();

        if (isInEditMode()) {
            return;
        }
        ViewDecorator.bindColorBackground(this, backgroundColor);
    }

}
