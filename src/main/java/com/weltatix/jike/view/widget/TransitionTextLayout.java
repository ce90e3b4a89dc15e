/*
 * Stacks two TextViews in a night-theme frame and cross-fades between them when the text changes.
 * Styled attributes give the text size, color resource and initial text at construction. setText
 * moves the text already shown into the back view and fades it out while the new text fades in.
 * The color resource is applied again whenever the night theme refreshes, so both views follow the
 * theme.
 */
package com.weltatix.jike.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.weltatix.jike.AppResources;
import com.weltatix.jike.core.click.view.NightFrameLayout;
import com.weltatix.jike.core.util.ResUtil;
import com.weltatix.jike.widget.animation.AnimatorUtils;

import io.belvinor.jellow.R;

/**
 * 带渐变过渡的 TextView
 */

public class TransitionTextLayout extends NightFrameLayout {
    /**
     * Holds the previous text during a change and fades out.
     */
    private TextView currentText;
    /**
     * Holds the latest text and fades in; setText checks whether it is empty to decide whether to
     * animate.
     */
    private TextView nextText;
    private ValueAnimator fadeAnimator;
    /**
     * Color state list resource id from the attributes; 0 means none, and the views keep their
     * default color.
     */
    private int textColorRes;

    public TransitionTextLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransitionTextLayout(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // 初始化视图
        currentText = new TextView(context);
        nextText = new TextView(context);
        addView(currentText);
        addView(nextText);

        // Attribute indices follow the styleable's order: 0 is the text, 1 the color resource, 2
        // the text size in pixels, which falls back to the text_12 dimension.
        TypedArray ta = context.obtainStyledAttributes(attrs, AppResources.Styleable.TransitionTextLayout);

        // 设置属性
        int textSize = ta.getDimensionPixelSize(2, ResUtil.getDimensionPixelSize(R.dimen.text_12));
        textColorRes = ta.getResourceId(1, 0);
        String text = ta.getString(0);
        ta.recycle();

        applyTextColor();
        currentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        nextText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // Both children take on the parent's drawable state, so a color state list can react to
        // presses on the layout.
        currentText.setDuplicateParentStateEnabled(true);
        nextText.setDuplicateParentStateEnabled(true);

        // The initial text goes only into the front view, so the first setText call fades away
        // from it.
        if (!TextUtils.isEmpty(text)) {
            nextText.setText(text);
        }
        // 初始化动画
        fadeAnimator = ValueAnimator.ofFloat(1);
        fadeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeAnimator.addUpdateListener(this::onAnimationUpdate);
    }

    private void onAnimationUpdate(ValueAnimator animator) {
        // The two alphas always add up to 1: at fraction 0.25 the old text is 0.75 opaque and the
        // new text 0.25.
        currentText.setAlpha(1 - animator.getAnimatedFraction());
        nextText.setAlpha(animator.getAnimatedFraction());
    }

    private void applyTextColor() {
        // Valid resource ids are positive, so a missing attribute (0) skips recoloring.
        if (textColorRes > 0) {
            ColorStateList csl = getContext().getResources().getColorStateList(textColorRes);
            currentText.setTextColor(csl);
            nextText.setTextColor(csl);
        }
    }

    public void setText(int resId) {
        boolean needAnimation = false;
        // If text is already shown, it moves to the back view and a fade follows. Otherwise both
        // views get the new text and it appears at once.
        if (!TextUtils.isEmpty(nextText.getText())) {
            // 开启动画
            needAnimation = true;
            currentText.setText(nextText.getText());
        } else {
            currentText.setText(resId);
        }

        nextText.setText(resId);
        if (needAnimation) {
            // Any fade already running is stopped, so the new fade starts from fraction 0.
            AnimatorUtils.cancelAnimator(fadeAnimator, false);
            fadeAnimator.start();
        }

    }

    @Override
    public void refreshNightTheme() {
        // The color list is resolved again after the theme switch, so both texts pick up the new
        // theme colors.
        super.refreshNightTheme();
        applyTextColor();
    }
}
