/*
 * Gives a relative layout animated pressed-state feedback: touch events go to a shared
 * TouchHelper, and a rounded mask drawable is painted in a color that ColorAnimator drives. The
 * `touchOnDispatch` flag picks whether the helper receives events in `dispatchTouchEvent` or in
 * `onTouchEvent`, and `enabled` gates both paths. After the first layout pass, `updateMask` finds
 * the mask target, installs the drawable as its background and starts the color animation. Each
 * animated color is stored in `maskColor` and read back by the drawable when the view redraws.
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

import com.weltatix.jike.helper.ColorAnimator;
import com.weltatix.jike.AppResources.Styleable;
import com.weltatix.jike.view.keyboard.TouchHelper;
import com.weltatix.jike.widget.view.RatioRelativeLayout;

import io.belvinor.android.sdk.attr.ResourcesKt;
import io.belvinor.jellow.R;

import java.util.Arrays;

public class GradualRelativeLayout extends RatioRelativeLayout implements OnSelectListener {


    protected int defaultColor;
    protected float cornerRadius;

    /**
     * One helper takes the touch stream, the press listeners added through `onSelect` and the
     * duration from `setDuration`.
     */
    private TouchHelper gradualHelper = new TouchHelper(this);

    protected boolean touchOnDispatch;
    private View maskView;
    protected boolean enabled;
    private int maskViewId;
    private int maskColor;

    public GradualRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradualRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by their position in the styleable array; `enabled` defaults to true
        // and the corner radius to 0.
        TypedArray array = context.obtainStyledAttributes(attrs, Styleable.GradualLayout);
        touchOnDispatch = array.getBoolean(4, false);
        defaultColor = array.getColor(0, ResourcesKt.color(context, R.color.white_ar08));
        cornerRadius = array.getDimension(2, 0);
        enabled = array.getBoolean(1, true);
        maskViewId = array.getResourceId(3, 0);
        array.recycle();

        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself, so the mask is built only after the first layout.
                // Posting defers the work until that layout has finished, so `getHeight` returns
                // the real height.
                removeOnLayoutChangeListener(this);
                post(() -> updateMaskIfEnabled());
            }

            private void updateMaskIfEnabled() {
                if (enabled) {
                    updateMask();
                }
            }
        });
    }


    @Override
    public void onSelect(TouchHelper.PressCallback callback) {
        gradualHelper.addListener(callback);
    }

    public void setDuration(long duration) {
        gradualHelper.setDuration(duration);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Because `touchOnDispatch` is checked with opposite values here and in
        // `dispatchTouchEvent`, each event reaches the helper through only one of the two hooks.
        if (enabled && !touchOnDispatch) {
            gradualHelper.handleTouch(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (enabled && touchOnDispatch) {
            gradualHelper.handleTouch(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * update mask
     */
    public void updateMask() {
        // The mask target is looked up in order: the configured id, then the `gradual_mask` child,
        // then the layout itself. A view given to `setMaskView` is replaced whenever `maskViewId`
        // is not -1.
        if (maskViewId != -1) {
            maskView = findViewById(maskViewId);
        }
        if (maskView == null) {
            maskView = findViewById(R.id.gradual_mask);
        }
        if (maskView == null) {
            maskView = this;
        }
        // 计算圆角
        float[] radius = new float[8];
        // The radius is capped at half the height, which gives a pill shape on short views. For
        // example, height 40 with `cornerRadius` 30 gives 20; the integer division makes height 41
        // give 20 as well.
        Arrays.fill(radius, Math.min(getHeight() / 2, cornerRadius));
        // 创建 mask drawable
        ShapeDrawable maskDrawable = new ShapeDrawable(new RoundRectShape(radius, null, null) {

            @Override
            public void draw(Canvas canvas, Paint paint) {
                // A fully transparent color skips painting, so the mask stays invisible until the
                // animation reports a visible color.
                if (Color.alpha(maskColor) == 0) {
                    return;
                }
                paint.setColor(maskColor);
                paint.setStyle(Paint.Style.FILL);
                super.draw(canvas, paint);
            }
        });
        // mask drawable 添加到 mask view 中
        ViewCompat.setBackground(maskView, maskDrawable);

        // 动画渐变 mask
        ColorAnimator.animateColor(defaultColor, this, new ColorAnimator.ColorTarget() {

            @Override
            public void onColorChanged(int color) {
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
        // A reset stops touch feedback and drops any click listener.
        disable();
        setOnClickListener(null);
    }

    public void disable() {
        enabled = false;
    }

    public void setMaskView(View v) {
        this.maskView = v;
    }
}
