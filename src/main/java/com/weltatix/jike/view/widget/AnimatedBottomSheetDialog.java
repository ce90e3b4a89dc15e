/*
 * Shows a bottom sheet dialog that draws its own black dimming on a background view instead of the
 * window's dim. It animates the sheet up from below on show and back down on dismiss. Every
 * setContentView overload ends in the single-View one, which finds the sheet container, its
 * behavior and the background view. That call must run before show or dismiss, since both use
 * those fields. show posts animateIn so the sheet has a measured height. dismiss slides the sheet
 * out before dismissImmediately closes the dialog, and a drag to the hidden state routes back into
 * dismiss.
 */
package com.weltatix.jike.view.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import android.animation.AnimatorListenerAdapter;
import com.weltatix.jike.core.log.Logger;
import com.weltatix.jike.core.util.ContextUtils;
import com.weltatix.jike.core.util.AndroidVersion;

import io.belvinor.android.sdk.attr.ResourcesKt;
import io.belvinor.jellow.R;

public class AnimatedBottomSheetDialog extends BottomSheetDialog {

    private View sheetContainer;
    private BottomSheetBehavior behavior;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    private View backgroundView;
    private float sheetHeight;
    private int animDuration;
    /**
     * A cubic Bezier with control points (0.1, 0.8) and (0.2, 1), shared by both animators. It
     * moves fast at first and eases into the end.
     */
    private Interpolator interpolator = PathInterpolatorCompat.create(0.1f, 0.8f, 0.2f, 1);

    public AnimatedBottomSheetDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
    }

    @SuppressLint("InlinedApi")
    private void setupWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // The window's own dim is cleared because the background colour set by the animators and
        // onSlide takes its place.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        if (AndroidVersion.isAtLeast(21)) {
            // -1 is MATCH_PARENT, so the window fills the screen from the top and the background
            // view can dim all of it.
            window.setLayout(-1, -1);
            window.setGravity(Gravity.TOP);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setStatusBarColor(ResourcesKt.color(getContext(), R.color.jike_background_white));
            window.setNavigationBarColor(ResourcesKt.color(getContext(), R.color.jike_text_dark_gray));
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        window.setWindowAnimations(R.style.BottomSheet);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResId) {
        // Inflating against the content view gives the root proper layout params without attaching
        // it, because setContentView(View) adds it.
        setContentView(LayoutInflater.from(getContext())
                .inflate(layoutResId, ContextUtils.getContentView(getContext()), false));
    }

    @Override
    public void setContentView(@NonNull View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
        setContentView(view);
    }

    @Override
    public void setContentView(@NonNull View view) {
        super.setContentView(view);
        // After super wraps the view, its parent is the sheet container that carries the
        // BottomSheetBehavior. BottomSheetBehavior.from needs that container, not the caller's
        // view.
        sheetContainer = (View) view.getParent();
        Window window = getWindow();
        // With no window, the sheet container's own parent is dimmed instead of the decor view.
        backgroundView = (window == null) ? (View) sheetContainer.getParent() : window.getDecorView();
        behavior = BottomSheetBehavior.from(sheetContainer);
        animDuration = view.getResources().getInteger(R.integer.bottom_sheet_anim_duration);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    // dismiss then sees STATE_HIDDEN and closes at once, since the sheet is
                    // already off-screen.
                    dismiss();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                if (!Float.isNaN(slideOffset)) {
                    // The offset runs from -1 when hidden to 0 when collapsed and up to 1 when
                    // expanded; it is capped at 0 so alpha runs 0 to 127; NaN is skipped because
                    // the argb cast would give 0.
                    backgroundView.setBackgroundColor(Color.argb((int) (127 * (Math.min(slideOffset, 0f) + 1)), 0, 0, 0));
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();

        // The sheet is kept invisible until the show animator starts, so it doesn't flash at its
        // resting place. The post waits for layout so getHeight is measured.
        sheetContainer.setVisibility(View.INVISIBLE);
        sheetContainer.post(this::animateIn);
    }

    private void animateIn() {
        // Stored so dismiss slides back by the same distance. For example, a 600 px sheet moves
        // from translation 600 to 0.
        sheetHeight = sheetContainer.getHeight();
        // A running hide is ended before showing again. A running show is left alone rather than
        // restarted.
        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.end();
        }
        if (showAnimator != null && showAnimator.isRunning()) {
            return;
        }
        showAnimator = ValueAnimator.ofFloat(sheetHeight, 0);
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                sheetContainer.setVisibility(View.VISIBLE);
            }
        });
        showAnimator.addUpdateListener(this::onShowAnimationUpdate);
        showAnimator.setInterpolator(interpolator);
        showAnimator.setDuration(animDuration);
        showAnimator.start();
    }

    private void onShowAnimationUpdate(ValueAnimator animation) {
        sheetContainer.setTranslationY((Float) animation.getAnimatedValue());
        // Alpha rises from 0 to 127 with the fraction, ending at half-transparent black. A
        // fraction of 0.5 gives 63.
        backgroundView.setBackgroundColor(Color.argb((int) (127 * animation.getAnimatedFraction()), 0, 0, 0));
    }

    @Override
    public void dismiss() {
        // A sheet the behavior has already hidden needs no animation.
        if (behavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            dismissImmediately();
            return;
        }
        // Further dismiss calls during the slide-out do nothing, so one end listener closes the
        // dialog.
        if (hideAnimator != null && hideAnimator.isRunning()) {
            return;
        }
        // Expects the background to be a ColorDrawable, as setBackgroundColor makes in the show
        // update or onSlide. Its current alpha is captured so the fade starts from the present
        // dimming, for example after a drag.
        int backgroundAlpha = ((ColorDrawable) backgroundView.getBackground()).getAlpha();
        // Starts from the current translation, so a partly dragged sheet continues from where it
        // sits instead of jumping.
        hideAnimator = ValueAnimator.ofFloat(sheetContainer.getTranslationY(), sheetHeight);
        hideAnimator.addUpdateListener(a -> onHideAnimationUpdate(backgroundAlpha, a));
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dismissImmediately();
            }
        });
        hideAnimator.setInterpolator(interpolator);
        hideAnimator.setDuration(animDuration);
        hideAnimator.start();
    }

    private void onHideAnimationUpdate(int backgroundAlpha, ValueAnimator a) {
        sheetContainer.setTranslationY((Float) a.getAnimatedValue());
        // Fades from the captured alpha in step with the fraction. With 127 captured, a fraction
        // of 0.5 gives 63, reaching 0 at the end.
        backgroundView.setBackgroundColor(Color.argb((int) (backgroundAlpha * (1 - a.getAnimatedFraction())), 0, 0, 0));
    }

    private void dismissImmediately() {
        try {
            // Exceptions from the real dismiss are logged and not rethrown, since this runs from
            // animator and behavior callbacks.
            super.dismiss();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
