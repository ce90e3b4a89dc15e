/*
 * Shows short text messages as one reused pill-shaped label inside the given FrameLayout. The
 * first showToast builds and adds the label. Each call sets the text and posts startAnimation,
 * which drops the label in from above with an elastic bounce over 1000 ms. The label fades out
 * after an 1800 ms delay. fadeAnimator is the only animator kept, so a new message cancels the
 * pending fade before starting again.
 */
package com.weltatix.jike.view.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weltatix.jike.core.click.view.DaTextView;
import android.animation.AnimatorListenerAdapter;
import com.weltatix.jike.core.util.ResUtil;
import com.weltatix.jike.widget.view.ViewDecorator;

import io.belvinor.android.sdk.attr.ResourcesKt;
import io.belvinor.jellow.R;

public class ToastHelper {
    private final FrameLayout container;
    private TextView toastView;
    private ObjectAnimator fadeAnimator;

    public ToastHelper(FrameLayout container) {
        this.container = container;
    }

    public void showToast(String content) {
        // Built once and then kept. It starts INVISIBLE so it is laid out before the drop-in makes
        // it visible.
        if (toastView == null) {
            toastView = new DaTextView(container.getContext());
            int paddingH = ResUtil.getDimensionPixelSize(R.dimen.feed_fragment_toast_horizontal_padding);
            int paddingV = ResUtil.getDimensionPixelSize(R.dimen.feed_fragment_toast_vertical_padding);
            toastView.setPadding(paddingH, paddingV, paddingH, paddingV);
            toastView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResUtil.getDimensionPixelSize(R.dimen.text_12));
            toastView.setTextColor(ResourcesKt.color(toastView.getContext(), R.color.text_dark_gray));
            toastView.setVisibility(View.INVISIBLE);
            FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            lps.topMargin = ResUtil.getDimensionPixelSize(R.dimen.feed_fragment_toast_margin_top);
            lps.gravity = Gravity.CENTER_HORIZONTAL;
            toastView.setLayoutParams(lps);

            ViewDecorator.newCornerFill(R.color.jike_yellow)
                    .setRadius(100)
                    .bind(toastView);

            container.addView(toastView);
        }
        if (fadeAnimator != null) {
            // Cancelling also runs the fade's end listener, which hides the label and resets its
            // alpha before the new message starts.
            fadeAnimator.cancel();
        }
        toastView.setText(content);
        // Posting lets layout run first, so getBottom reflects the label's position.
        toastView.post(this::startAnimation);
    }

    private void startAnimation() {
        // Starting at minus the bottom edge places the whole label, top margin included, above the
        // container's top before it drops to 0.
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(toastView, "translationY", -toastView.getBottom(), 0);
        translateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                toastView.setVisibility(View.VISIBLE);
            }
        });
        translateAnimator.setInterpolator(ToastHelper::elasticOut);
        translateAnimator.setDuration(1000);
        translateAnimator.start();

        // Built together with the drop. With the default 300 ms duration, the fade runs from 1800
        // to 2100 ms.
        fadeAnimator = ObjectAnimator.ofFloat(toastView, "alpha", 1, 0);
        fadeAnimator.setStartDelay(1800);
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Alpha is restored to 1 so the next message starts opaque.
                toastView.setVisibility(View.GONE);
                toastView.setAlpha(1);
            }
        });
        fadeAnimator.start();
    }

    /**
     * A decaying sine with period 0.6 gives the bounce. It is 0 at factor 0, overshoots to 1.125
     * at 0.3 and settles near 1 by factor 1.
     */
    private static float elasticOut(float factor) {
        return (float) (Math.pow(2, -10 * factor) * Math.sin((factor - 0.15f) * (2 * Math.PI) / 0.6f) + 1);
    }
}
