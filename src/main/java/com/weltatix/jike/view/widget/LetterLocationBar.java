/*
 * Draws a vertical index bar of "#" and A–Z and turns finger position into a selected letter.
 * Measuring sets the text size and row height; drawing uses them to place each letter and shows
 * the selected one in a darker color. The touch handler maps Y to an index, tells the listener and
 * the optional bubble `TextView` when the letter changes, and tints the rounded background while a
 * finger is down.
 */
package com.weltatix.jike.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.weltatix.jike.core.click.view.NightView;
import com.weltatix.jike.widget.view.ViewDecorator;

import io.belvinor.android.sdk.attr.ResourcesKt;
import io.belvinor.jellow.R;

public class LetterLocationBar extends NightView {
    private Paint paint;
    /**
     * The order matters: index 0 is "#", so touch index 13 maps to "M".
     */
    private String[] letters = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
            "U", "V", "W", "X", "Y", "Z"};
    /**
     * A value of -1 means no letter is selected; it is restored on ACTION_UP.
     */
    private int selectedIndex = -1;
    private int itemHeight;
    private OnTouchLetterChangedListener touchLetterListener;
    private TextView textDialog;

    public interface OnTouchLetterChangedListener {
        void onTouchLetterChanged(String letter);
    }

    public LetterLocationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterLocationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        paint = new Paint();
        paint.setAntiAlias(true);
        ViewDecorator.newCornerFill(R.color.transparent).setRadius(8f).bind(this);
        setBarHighlighted(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        // set letter size
        paint.setTextSize(3f * width / 4);

        // One bar width is reserved before splitting the rest into 27 rows: height 600 and width
        // 24 give (600 - 24) / 27 = 21.
        itemHeight = (getMeasuredHeight() - width) / letters.length;
    }

    public void setOnTouchLitterChangedListener(OnTouchLetterChangedListener listener) {
        this.touchLetterListener = listener;
    }

    public void setTextDialog(TextView tv) {
        this.textDialog = tv;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int viewWidth = getMeasuredWidth();
        // draw letters
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(ResourcesKt.color(getContext(), i == selectedIndex ? R.color.jike_text_dark_gray : R.color
                    .jike_text_medium_gray));
            final float xPos = viewWidth / 2 - paint.measureText(letters[i]) / 2;
            // The baseline is half a width plus one row per letter, so with the numbers above "#"
            // sits at 12 + 21 = 33.
            final float yPos = viewWidth / 2 + itemHeight * (i + 1);
            canvas.drawText(letters[i], xPos, yPos, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // The index comes from Y as a fraction of the full height: y 300 of 600 gives 0.5 × 27 =
        // 13.5, truncated to 13.
        int index = (int) (event.getY() / getHeight() * letters.length);
        switch (action) {
            case MotionEvent.ACTION_UP:
                selectedIndex = -1;
                setBarHighlighted(false);
                invalidate();
                if (textDialog != null) {
                    textDialog.setVisibility(View.GONE);
                }
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBarHighlighted(true);
                // Callbacks fire only when the letter changes. An index outside 0–26, from a
                // finger above or below the bar, is ignored and the previous selection is kept.
                if (selectedIndex != index) {
                    if (index >= 0 && index < letters.length) {
                        if (touchLetterListener != null) {
                            touchLetterListener.onTouchLetterChanged(letters[index]);
                        }
                        if (textDialog != null) {
                            textDialog.setText(letters[index]);
                            textDialog.setVisibility(View.VISIBLE);
                        }

                        selectedIndex = index;
                        invalidate();
                    }
                }
                break;
        }
        // Every event is consumed so that the MOVE and UP events of the gesture keep arriving
        // here.
        return true;
    }

    private void setBarHighlighted(boolean highlighted) {
        Drawable background = getBackground();
        if (background != null) {
            // SRC_IN tints the rounded background set in `initView`, keeping its shape.
            background.setColorFilter(ResourcesKt.color(getContext(), highlighted ? R.color.jike_divider_gray : R.color.transparent), PorterDuff
                    .Mode.SRC_IN);
        }
    }
}
