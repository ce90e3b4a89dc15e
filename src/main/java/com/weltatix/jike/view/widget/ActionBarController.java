/*
 * Wires up a custom action bar laid out in rootView. The constructor looks up the child views,
 * sizes the bar to the shared bar height plus a shadow, and subscribes click streams. Back presses
 * finish the Activity, while right-side and bar clicks go to the ConfirmCallback. showTitle slides
 * the title up into view and hideTitle slides it down out of view. Both share titleShown with the
 * delayed hideTitleRunnable, which hides the container only if no showTitle came in between.
 */
package com.weltatix.jike.view.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jakewharton.rxbinding2.view.RxView;
import com.weltatix.jike.core.util.ContextUtils;
import com.weltatix.jike.core.util.DisplayUtil;
import com.weltatix.jike.core.util.ResUtil;
import com.weltatix.jike.global.Navigator;
import com.weltatix.jike.helper.StatusBarUtils;
import com.weltatix.jike.view.callback.ConfirmCallback;

import io.belvinor.jellow.R;
import io.reactivex.functions.Consumer;

public class ActionBarController {
    private View rootView;
    private ImageView actionBarImage;
    private RelativeLayout titleContainer;
    private boolean initiallyVisible;

    private ConfirmCallback callback;
    private View backButton;
    private ImageView rightButton;
    private RelativeLayout rightContainer;
    private UserActionBarPresenter titlePresenter;
    private View actionBar;
    /**
     * Read once when the class loads and shared by every instance. It is both the bar image height
     * and the distance the title slides.
     */
    private static final int actionBarHeight = StatusBarUtils.getTotalBarHeight();

    /**
     * Runs 300 ms after hideTitle, once the slide-down has had time to play, so the off-screen
     * container stops drawing.
     */
    private final Runnable hideTitleRunnable = new Runnable() {
        @Override
        public void run() {
            if (!titleShown) {
                titleContainer.setVisibility(View.INVISIBLE);
            }
        }
    };

    private boolean titleShown = false;

    public ActionBarController(View rootView, ConfirmCallback callback, boolean visible) {
        this.rootView = rootView;
        this.callback = callback;
        actionBar = rootView.findViewById(R.id.lay_action_bar);
        View actionLine = rootView.findViewById(R.id.lay_action_line);
        actionBarImage = rootView.findViewById(R.id.iv_actionbar_img);
        backButton = rootView.findViewById(R.id.btn_back);
        rightButton = rootView.findViewById(R.id.btn_right);
        // shouldShowRight returns true here, so the button starts visible unless a subclass
        // overrides it.
        rightButton.setVisibility(shouldShowRight() ? View.VISIBLE : View.GONE);
        rightContainer = rootView.findViewById(R.id.lay_action_bar_right);
        titleContainer = rootView.findViewById(R.id.lay_action_title);
        titlePresenter = new UserActionBarPresenter(titleContainer);
        initiallyVisible = visible;
        // A bar that starts hidden stays transparent until showTitle or setActionBarAlpha raises
        // it.
        if (!initiallyVisible) {
            actionBar.setAlpha(0);
        }
        bindEvents();
        // The shadow dimension leaves room below the bar for its shadow, and the padding set below
        // pushes the bar's contents beneath the status bar.
        rootView.getLayoutParams().height = ActionBarController.actionBarHeight + ResUtil.getDimensionPixelSize(R.dimen.shadow_size);
        actionBarImage.getLayoutParams().height = ActionBarController.actionBarHeight;
        actionLine.setPadding(0, DisplayUtil.getStatusBarHeight(), 0, 0);
        rootView.requestLayout();
        actionBarImage.requestLayout();
    }

    /**
     * Replaces the right button with a caller's view. Clicks on the container still go through
     * onRightClicked, so the same callback fires.
     */
    public void setRightView(View view) {
        rightContainer.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        if (rightContainer.getChildCount() > 0){
            rightContainer.removeAllViews();
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightContainer.addView(view, params);
    }

    private void bindEvents() {
        // The returned subscriptions are not kept. The right button and the right container share
        // one consumer.
        RxView.clicks(backButton)
                .doOnNext(this::onBackClicked)
                .subscribe();
        Navigator.bindLongClickToMain(backButton);
        Consumer<Object> rightClick = o -> onRightClicked(o);
        RxView.clicks(rightButton)
                .doOnNext(rightClick)
                .subscribe();
        RxView.clicks(rightContainer).doOnNext(rightClick).subscribe();
        RxView.clicks(actionBar).doOnNext(this::onActionBarClicked).subscribe();
    }

    private void onBackClicked(Object e) {
        // The view's context may be a wrapper, so it is unwrapped before the Activity check. Any
        // other context throws instead of ignoring the press.
        Context context = ContextUtils.unwrapContext(backButton.getContext());
        if (!(context instanceof Activity)) {
            throw new IllegalStateException("action bar context is not Activity context");
        }
        ((Activity) context).finish();
    }

    private void onRightClicked(Object e) {
        if (shouldShowRight()) {
            callback.onConfirm();
        }
    }

    private void onActionBarClicked(Object e) {
        // A click anywhere on the bar is routed to the callback's dismiss, not to the Activity.
        callback.onDismiss();
    }

    public void showTitle() {
        // The hide task checks titleShown, so a hide queued by hideTitle leaves a shown title
        // visible.
        ContextUtils.post(titleContainer.getContext(), hideTitleRunnable);
        if (!titleShown) {
            titleShown = true;
            titleContainer.setVisibility(View.VISIBLE);
            // auto cancel animator
            ObjectAnimator translateAnim = ObjectAnimator.ofFloat(titleContainer, "translationY", actionBarHeight, 0f);
            translateAnim.setAutoCancel(true);
            translateAnim.start();
            setActionBarAlpha(1);
        }
    }

    public void hideTitle() {
        if (titleShown) {
            titleShown = false;
            // Slides the title down by the full bar height. Auto-cancel lets a later showTitle
            // animator on the same property take over mid-slide.
            ObjectAnimator translateAnim = ObjectAnimator.ofFloat(titleContainer, "translationY", 0f, actionBarHeight);
            translateAnim.setAutoCancel(true);
            translateAnim.start();
            ContextUtils.postDelayed(titleContainer.getContext(), hideTitleRunnable, 300);
        }
    }

    public void setActionBarAlpha(float alpha) {
        // Maps the top 30% of the input onto the bar's opacity: 0.85 gives 0.5 and 1 gives 1,
        // while 0.7 and below give zero or less.
        actionBar.setAlpha((alpha - .7f) / .3f);
    }

    public void setTitle(String title) {
        titlePresenter.setTitleText(title);
    }

    public void setImageVisible(boolean visible) {
        actionBarImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setImageDrawable(Drawable drawable) {
        actionBarImage.setImageDrawable(drawable);
    }

    public void setImageColorFilter(int colorFilter) {
        actionBarImage.setColorFilter(colorFilter);
    }

    /**
     * Returning true makes the right button visible at construction and lets every right click
     * reach onConfirm. A subclass can override it to turn both off.
     */
    public boolean shouldShowRight() {
        return true;
    }
}
