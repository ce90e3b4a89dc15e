/*
 * Linear layout that feeds its touch events to a TouchHelper, so registered press callbacks
 * receive press, progress and cancel events. It also paints a rounded mask whose color comes from
 * ColorAnimator. interceptTouch chooses where events are taken: dispatchTouchEvent sees every
 * event passing to children, while onTouchEvent sees only those this view handles itself. The mask
 * is installed once, after the first layout, when the height needed for the corner clamp is known;
 * enabled gates both touch forwarding and that setup.
 */
package com.weltatix.jike.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.weltatix.jike.AppResources;
import com.weltatix.jike.core.click.view.NightLinearLayout;
import com.weltatix.jike.helper.ColorAnimator;
import com.weltatix.jike.view.keyboard.TouchHelper;

import io.belvinor.android.sdk.attr.ResourcesKt;
import io.belvinor.jellow.R;

import java.util.Arrays;

/**
 * 用于处理如按钮按下后会产生渐变效果的布局
 */
public class GradualLinearLayout extends NightLinearLayout implements OnSelectListener {

    private TouchHelper touchHelper = new TouchHelper(this);
    private View maskView;
    private int maskViewId;
    private int maskColor;

    protected boolean interceptTouch;
    protected float cornerRadius;
    protected boolean enabled;
    protected int defaultColor;

    public GradualLinearLayout(Context context) {
        this(context, null);
    }

    public GradualLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradualLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by index from the GradualLayout styleable; the defaults are no
        // interception, white_ar08, zero radius, enabled, and no mask id (-1).
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.Styleable.GradualLayout);
        interceptTouch = typedArray.getBoolean(4, false);
        defaultColor = typedArray.getColor(0, ResourcesKt.color(context, R.color.white_ar08));
        cornerRadius = typedArray.getDimension(2, 0);
        enabled = typedArray.getBoolean(1, true);
        maskViewId = typedArray.getResourceId(3, -1);
        typedArray.recycle();
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removes itself first so only the first layout triggers applyMask, and posting
                // defers the call until that layout pass has finished.
                removeOnLayoutChangeListener(this);
                post(() -> {
                    if (enabled) applyMask();
                });
            }
        });
    }

    /**
     * Adds a press callback; a callback that is already registered is not added again.
     */
    @Override
    public void onSelect(TouchHelper.PressCallback listener) {
        touchHelper.addListener(listener);
    }

    /**
     * Takes milliseconds, which TouchHelper converts into a count of ticks by dividing by 10.
     */
    public void setDuration(long duration) {
        touchHelper.setDuration(duration);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Exactly one of this method and dispatchTouchEvent forwards, depending on interceptTouch,
        // so the helper never sees an event twice.
        if (enabled && !interceptTouch) {
            touchHelper.handleTouch(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (enabled && interceptTouch) {
            touchHelper.handleTouch(event);
        }
        return super.dispatchTouchEvent(event);
    }

    public void applyMask() {
        // Lookup order: the attribute id, then gradual_mask, then this layout itself.
        if (maskViewId != -1) maskView = findViewById(maskViewId);
        if (maskView == null) maskView = findViewById(R.id.gradual_mask);
        if (maskView == null) maskView = this;

        float[] roundRadii = new float[8];
        // Every corner uses min(height / 2, cornerRadius) with integer halving; for example,
        // height 41 and radius 30 give 20, a full pill.
        Arrays.fill(roundRadii, Math.min(getHeight() / 2, cornerRadius));
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(roundRadii, null, null) {
            @Override
            public void draw(Canvas canvas, Paint paint) {
                // A fully transparent color draws nothing, so the mask stays invisible until a
                // visible color arrives.
                if (Color.alpha(maskColor) == 0) return;
                paint.setColor(maskColor);
                paint.setStyle(Paint.Style.FILL);
                super.draw(canvas, paint);
            }
        });
        // Replaces the mask view's background, which is this layout's own background when no other
        // mask view was found.
        ViewCompat.setBackground(maskView, drawable);
        ColorAnimator.animateColor(defaultColor, this, new ColorAnimator.ColorTarget() {
            @Override
            public void onColorChanged(int color) {
                // Each reported color is stored and the mask redrawn with it.
                maskColor = color;
                maskView.invalidate();
            }
        });
    }

    public void enable() {
        enabled = true;
    }

    @Override
    public void onReset() {
        // Also cancels the pending mask setup when called before the first layout has run it.
        disable();
        setOnClickListener(null);
    }

    public void disable() {
        enabled = false;
    }

    /**
     * Takes effect only if applyMask runs afterwards and no mask id attribute was given.
     */
    public void setMaskView(View maskView) {
        this.maskView = maskView;
    }
}
