/*
 * Follow button text view that the follow presenter drives through `FollowView`. `setButtonText`
 * sets the text directly the first time, and later cross-fades it, changing color by followed
 * state. Click events given to the presenter are dropped while a fade is running, and any fade is
 * cancelled when the view leaves the window.
 */
package com.weltatix.jike.view.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import android.animation.AnimatorListenerAdapter;
import com.weltatix.jike.core.click.view.DaTextView;
import com.weltatix.jike.core.util.ContextUtils;
import com.weltatix.jike.ui.activity.RgGenericActivity;
import com.weltatix.jike.ui.presenter.FollowPresenter;
import com.weltatix.jike.widget.animation.AnimatorUtils;
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback;
import com.weltatix.jike.widget.feedback.TouchFeedback;

import io.belvinor.android.sdk.attr.ResourcesKt;
import io.belvinor.jellow.R;
import io.reactivex.Observable;

public class PopularUgcFollowView extends DaTextView implements FollowPresenter.FollowView {

    private ObjectAnimator textAnimator;

    /**
     * Index 0 is the not-followed color and index 1 the followed color.
     */
    private int[] textColors = {R.color.jike_dark_blue, R.color.jike_text_light_gray};

    public PopularUgcFollowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopularUgcFollowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindPresenter();
    }

    private void bindPresenter() {
        TouchFeedback.attachTouchFeedback(this, new ScaleTouchFeedback());
    }

    @Override
    public void setButtonText(String text, Boolean followed) {
        // Setting the same text again is a no-op, so repeated updates don't restart the fade.
        if (text != null && text.equals(getText().toString())) {
            return;
        }
        // When no text has been set, the change is applied at once; a null `followed` keeps the
        // current color.
        if (TextUtils.isEmpty(getText())) { // first set
            if (followed != null) {
                setTextColor(ResourcesKt.color(getContext(), followed ? textColors[1] : textColors[0]));
            }
            setText(text);
        } else {
            // Later changes fade out over 150 ms, swap color and text at the end, then fade in
            // over 150 ms. `textAnimator` always holds the latest step.
            textAnimator = ViewAnimUtils.fadeOut(this, 150);
            textAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setTextColor(ResourcesKt.color(getContext(), followed ? textColors[1] : textColors[0]));
                    setText(text);
                    textAnimator = ViewAnimUtils.fadeIn(PopularUgcFollowView.this, 150);
                }
            });
        }
    }

    @Override
    public Observable<Object> getLoginEvents() {
        // Clicks during either fade step are filtered out.
        return com.jakewharton.rxbinding2.view.RxView.clicks(this).filter(o -> isNotAnimating(o));
    }

    private boolean isNotAnimating(Object o) {
        return textAnimator == null || !textAnimator.isRunning();
    }

    @Override
    public String getDefaultPageName() {
        Activity activity = ContextUtils.getActivity(getContext());
        // Activities that are not `RgGenericActivity` give an empty page name.
        return activity instanceof RgGenericActivity ? ((RgGenericActivity) activity).getCurrentPageName() : "";
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach stops a pending fade from finishing on a view that has left the
        // window.
        if (textAnimator != null) {
            AnimatorUtils.cancelAnimator(textAnimator, true);
        }
    }
}
