/*
 * An action bar with a back button and two stacked titles, of which only one is in view at a time.
 * The titles swap by moving each one vertically by titleOffset. setFirstText shows the first title
 * at once, while showFirstTitle and showSecondTitle can animate the change. backClicks exposes
 * back-button taps as an Observable.
 */
package com.weltatix.jike.business.lbs.ui.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding2.view.RxView;
import com.weltatix.jike.core.click.view.NightFrameLayout;
import com.weltatix.jike.helper.StatusBarUtils;

import io.belvinor.jellow.R;
import io.reactivex.Observable;

public class ChangeableTitleActionBarLayout extends NightFrameLayout {
    @BindView(R.id.btn_back)
    View btnBack;
    @BindView(R.id.tv_first)
    TextView tvFirst;
    @BindView(R.id.tv_second)
    TextView tvSecond;

    /**
     * Static, so it is computed once when the class loads and shared by every instance.
     */
    private static final int titleOffset = StatusBarUtils.getTotalBarHeight();

    /**
     * Starts false while both titles sit at translation 0, so the first showFirstTitle call is
     * never skipped as a no-op.
     */
    private boolean firstVisible;
    private AnimatorSet titleAnimator;

    public ChangeableTitleActionBarLayout(Context context) {
        this(context, null);
    }

    public ChangeableTitleActionBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChangeableTitleActionBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_changeable_title_action_bar, this);
        // In the layout editor preview the layout is still inflated, but view binding is skipped.
        if (isInEditMode()) {
            return;
        }
        ButterKnife.bind(this);
    }

    public Observable<Object> backClicks() {
        return RxView.clicks(btnBack);
    }

    public void setFirstText(String text) {
        tvFirst.setText(text);
        // Switches back to the first title without animation, so setting the first text always
        // brings it into view.
        showFirstTitle(false);
    }

    public void setSecondText(String text) {
        tvSecond.setText(text);
    }

    public void showFirstTitle(boolean animated) {
        setTitleState(true, animated);
    }

    public void showSecondTitle(boolean animated) {
        setTitleState(false, animated);
    }

    // Slides the two titles vertically so that only one of them is in view
    private void setTitleState(boolean showFirst, boolean animated) {
        // A call for the state already shown does nothing, so a running animation is not
        // restarted.
        if (firstVisible == showFirst) {
            return;
        }
        firstVisible = showFirst;
        if (!animated) {
            // Example with titleOffset 100: showing the first title puts tvFirst at 0 and tvSecond
            // at 100 below it; showing the second puts tvFirst at -100 above and tvSecond at 0.
            tvFirst.setTranslationY(showFirst ? 0 : -titleOffset);
            tvSecond.setTranslationY(showFirst ? titleOffset : 0);
            return;
        }
        if (titleAnimator != null) {
            // The previous animation stops where it is, and the new one starts from the current
            // translations, so a reversal midway continues from the titles' present positions.
            titleAnimator.cancel();
        }
        ObjectAnimator firstAnimator = ObjectAnimator.ofFloat(tvFirst, "translationY",
                tvFirst.getTranslationY(),
                showFirst ? 0 : -titleOffset);
        ObjectAnimator secondAnimator = ObjectAnimator.ofFloat(tvSecond, "translationY",
                tvSecond.getTranslationY(),
                showFirst ? titleOffset : 0);

        titleAnimator = new AnimatorSet();
        titleAnimator.playTogether(firstAnimator, secondAnimator);
        titleAnimator.start();
    }
}
