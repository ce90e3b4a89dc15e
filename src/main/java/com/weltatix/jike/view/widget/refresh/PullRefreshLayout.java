/*
 * Pull-to-refresh container built on nested scrolling. It acts as parent to its list and as child
 * of its own parent. Downward overscroll from the list grows a header view, with a colored
 * background behind it, and shifts the list down by the same amount. Lifting the finger past the
 * threshold starts a refresh on the LoadMoreRecyclerView. A main-thread Handler with message codes
 * 0 to 3 drives the animations that settle the header at REFRESH_HEIGHT, collapse it to zero, or
 * expand it for a refresh started from code. The list reports back through StateListener: onReset
 * collapses the header, and setOnStateChange runs the given update and later calls onPullFinished.
 */
package com.weltatix.jike.view.widget.refresh;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;

import com.weltatix.jike.AppResources;
import com.weltatix.jike.core.function.VoidCallback;
import android.animation.AnimatorListenerAdapter;
import com.weltatix.jike.core.log.Logger;
import com.weltatix.jike.core.util.DisplayUtil;
import com.weltatix.jike.data.client.ClientItem;
import com.weltatix.jike.view.LoadMoreRecyclerView;
import com.weltatix.jike.view.callback.StateListener;

import io.belvinor.jellow.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class PullRefreshLayout<DATA extends ClientItem> extends ViewGroup implements NestedScrollingChild, NestedScrollingParent, StateListener, RefreshTarget<DATA> {

    /**
     * The scrolled content. It is set by onFinishInflate from the pull_target id or by
     * setRecyclerView, and it is moved with translationY rather than laid out again when the
     * header height changes.
     */
    protected View target;
    protected RefreshView header;
    /**
     * Plain view inserted at child index 0 so it draws beneath the other children. layoutContent
     * sizes it to the header height.
     */
    protected View background;

    /**
     * Set only by setRecyclerView. While it is null, getRecyclerView falls back to
     * recyclerViewFactory and does not store the result.
     */
    private LoadMoreRecyclerView<DATA> recyclerView;

    private Function0<LoadMoreRecyclerView<DATA>> recyclerViewFactory;

    private NestedScrollingParentHelper parentHelper;
    private NestedScrollingChildHelper childHelper;

    // 回弹距离
    private static final int REFRESH_HEIGHT = (int) (DisplayUtil.getScreenHeight() * .125f);
    /**
     * Reused scratch array that receives what our own parent consumed in onNestedPreScroll, so no
     * array is allocated per scroll event.
     */
    private final int[] parentOffset = new int[2];
    /**
     * Reused scratch array for the window offset reported by dispatchNestedScroll. Its y value is
     * added to the unconsumed distance in onNestedScroll.
     */
    private final int[] childOffset = new int[2];

    private Handler handler;

    /**
     * Shrinks the header from its current height down to REFRESH_HEIGHT while a load is running
     * (handler message 1).
     */
    private ValueAnimator settleAnimator;
    /**
     * Collapses the header to zero (messages 0 and 3). When it ends, it resets state and replays
     * any layout that was skipped.
     */
    private ValueAnimator restoreAnimator;
    /**
     * Set when onLayout returns early because the list has locked layout. The end listener of
     * restoreAnimator then calls requestLayout.
     */
    private boolean layoutPending;
    /**
     * True from startRefresh until reset. It blocks a second startRefresh, and it tells
     * requestData that the refresh came from code, in which case doneCallback is not called.
     */
    private boolean refreshing;

    public PullRefreshLayout(Context context) {
        super(context);
        this.init(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // The header is attached first, so header is never null once construction finishes. Other
        // methods call header.getHeight() without a null check.
        addHeader(context, attrs);

        initAnimators();
        parentHelper = new NestedScrollingParentHelper(this);
        childHelper = new NestedScrollingChildHelper(this);
        // childHelper must be created on the line above, because this call delegates to it.
        setNestedScrollingEnabled(true);

        // Message codes: 0 collapses after a release with no load, 1 settles at the threshold
        // while loading, 2 expands for startRefresh, and 3 collapses after the list reports that
        // loading is done.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                    case 3: {
                        // If the header already has zero height, no animation is needed and reset
                        // runs at once. Code 3 also puts the header in a full-progress bean with
                        // status 4 while it collapses.
                        if (getHeaderHeight() != 0) {
                            restoreAnimator.setIntValues(getHeaderHeight(), 0);
                            restoreAnimator.start();
                            if (msg.what == 3) {
                                header.setRefreshBean(new RefreshView.RefreshBean(1.0F, 4));
                            }
                        } else {
                            reset();
                        }
                        break;
                    }
                    case 1: {
                        // The header only shrinks when it was pulled beyond the threshold. Any
                        // running settle is cancelled so the new one starts from the current
                        // height. Example: with a height of 400 and a threshold of 240, it
                        // animates from 400 to 240 over 300 ms.
                        if (getHeaderHeight() > REFRESH_HEIGHT) {
                            if (settleAnimator.isRunning()) {
                                settleAnimator.cancel();
                            }
                            settleAnimator.setIntValues(getHeaderHeight(), REFRESH_HEIGHT);
                            settleAnimator.start();
                        }
                        break;
                    }
                    case 2: {
                        // Grows the header from 0 to REFRESH_HEIGHT over 200 ms. msg.obj is used
                        // as the interpolator when it is one; startRefresh sends no obj, so the
                        // accelerate-decelerate default applies. At the end, onReleased runs the
                        // same check that a finger lift does before loading.
                        ValueAnimator animator = ValueAnimator.ofInt(0, REFRESH_HEIGHT);
                        animator.addUpdateListener(this::onAnimatorUpdate);
                        if (msg.obj instanceof Interpolator) {
                            animator.setInterpolator((Interpolator) msg.obj);
                        } else {
                            animator.setInterpolator(new AccelerateDecelerateInterpolator());
                        }
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                onReleased();
                            }
                        });
                        animator.setDuration(200);
                        animator.start();

                        break;
                    }
                }
            }

            // Belongs to the anonymous Handler, so this::onAnimatorUpdate in case 2 resolves here.
            private void onAnimatorUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                layoutContent(value);
            }
        };
    }

    private void addHeader(Context context, AttributeSet attrs) {
        int backgroundColor = 0;
        if (attrs != null) {
            // Style index 0 is the background color. It stays 0 when there are no attrs or no
            // color is set.
            TypedArray ta = context.obtainStyledAttributes(attrs, AppResources.styleable.PullRefreshLayout);
            backgroundColor = ta.getColor(0, 0);
            ta.recycle();
        }
        attachView(new RefreshView(getContext()), R.id.pull_header, true);
        background = new View(getContext());
        background.setBackgroundColor(backgroundColor);
        // Inserting at index 0 keeps the background below the header, which attachView appended
        // just before.
        addView(background, 0);
    }

    private void initAnimators() {
        restoreAnimator = new ValueAnimator();
        restoreAnimator.addUpdateListener(this::onRestoreAnimationUpdate);
        restoreAnimator.setDuration(200);
        restoreAnimator.setInterpolator(new LinearInterpolator());
        // A collapse that ends calls reset, then replays a layout pass that onLayout skipped while
        // the list was locked.
        restoreAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                reset();
                if (layoutPending) {
                    layoutPending = false;
                    requestLayout();
                }
            }
        });

        settleAnimator = new ValueAnimator();
        settleAnimator.addUpdateListener(this::onSettleAnimationUpdate);
        settleAnimator.setDuration(300);
        settleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    private void onRestoreAnimationUpdate(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        layoutContent(value);
    }

    /**
     * Both update listeners feed the animated height straight into layoutContent.
     */
    private void onSettleAnimationUpdate(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        layoutContent(value);
    }

    @Override
    public LoadMoreRecyclerView<DATA> getRecyclerView() {
        if (recyclerView != null) {
            return recyclerView;
        }
        // This result is not cached in the field, so each call made while no list was set invokes
        // the factory again.
        LoadMoreRecyclerView<DATA> recyclerView = recyclerViewFactory.invoke();
        if (recyclerView != null) {
            recyclerView.setDataListener(this);
        }
        return recyclerView;
    }

    @Override
    public void setRecyclerView(LoadMoreRecyclerView<DATA> recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setDataListener(this);
        // The list is added as a child only when it has no parent yet. In either case it becomes
        // target.
        attachView(recyclerView, R.id.pull_target, recyclerView.getParent() == null);
    }

    public void setRecyclerViewFunc(Function0<LoadMoreRecyclerView<DATA>> recyclerViewFunc) {
        this.recyclerViewFactory = recyclerViewFunc;
    }

    public void attachView(View view, int id, boolean addToRoot) {
        // The id selects the role: pull_target sets target and pull_header sets header, and header
        // must be a RefreshView or the cast throws. Other ids are only added when addToRoot is
        // true.
        if (id == R.id.pull_target) {
            this.target = view;
        } else if (id == R.id.pull_header) {
            this.header = ((RefreshView) view);
        }
        if (addToRoot) {
            addView(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        if (target != null) {
            // The target gets exactly the padded size. Every other child (header and background)
            // gets the padded width and an unspecified height, and layoutContent later forces
            // their real height.
            target.measure(widthSpec, heightSpec);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == target) {
                continue;
            }
            child.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout is skipped while the list has it locked. layoutPending records the skip so the
        // end of a collapse can request layout again.
        if (getRecyclerView() != null && getRecyclerView().isLayoutLocked()) {
            layoutPending = true;
            return;
        }

        int childLeft = getPaddingLeft();
        int childTop;
        int childWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int childBottom;
        int childRight = childLeft + childWidth;

        if (target != null) {
            // The target's current top is kept, and only the target is laid out here, so the
            // header and background keep the geometry layoutContent gave them. Example: with top 0
            // and a measured height of 1000, the target is laid out from 0 to 1000.
            childTop = target.getTop();
        } else {
            childTop = 0;
        }
        if (target != null) {
            childBottom = childTop + target.getMeasuredHeight();
        } else {
            childBottom = childTop;
        }

        if (target != null) {
            target.layout(childLeft, childTop, childRight, childBottom);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        target = findViewById(R.id.pull_target);
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes queued handler messages so that no settle, collapse or expand starts after
        // detachment.
        handler.removeCallbacksAndMessages(null);
    }

    // NestedScrollingChild
    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);

    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // A fling forwarded from the list goes upward through dispatchNestedPreFling.
        return dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        // Returning true whenever the header has height consumes the fling, so the list does not
        // fling while the header is showing.
        return getHeaderHeight() != 0 ||
                childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public final boolean onStartNestedScroll(View child, View target, int type) {
        // Only an axes value equal to vertical alone is accepted, so a scroll that reports both
        // axes is refused.
        return type == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    // NestedScrollingParent
    @Override
    public final void onNestedScrollAccepted(View child, View target, int axes) {
        parentHelper.onNestedScrollAccepted(child, target, axes);
        // Starting our own nested scroll lets us pass leftover scroll up to our parent.
        startNestedScroll(axes & ViewCompat.SCROLL_AXIS_VERTICAL);
    }

    @Override
    public final void onStopNestedScroll(View target) {
        parentHelper.onStopNestedScroll(target);
        stopNestedScroll();
        // onReleased runs first so that scheduleSettle sees whether a load just started. It then
        // picks a settle (1) if loading, or a collapse (0) if not.
        onReleased();
        scheduleSettle();
    }

    @Override
    public final void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // On an upward scroll with the header showing, the header shrinks before the list scrolls.
        // The consumed amount is min(dy, height), but the height drops by that amount divided by
        // the damping factor. Example: height 100, dy 30, factor 1.25 gives a new height of 76 and
        // consumes 30. What is left is offered to our parent.
        if (dy > 0 && getHeaderHeight() != 0) {
            int dyConsumed;
            if (getHeaderHeight() > dy) {
                dyConsumed = dy;
            } else {
                dyConsumed = getHeaderHeight();
            }
            layoutContent((int) (getHeaderHeight() - dyConsumed / getDampingFactor()));
            consumed[1] = dyConsumed;
        }
        final int[] parentConsumed = parentOffset;
        if (dispatchNestedPreScroll(
                dx - consumed[0], dy - consumed[1], parentConsumed, null)) {
            consumed[0] += parentConsumed[0];
            consumed[1] += parentConsumed[1];
        }
    }

    @Override
    public final void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Does nothing at all when the adapter disables pull refresh.
        if (getRecyclerView() != null && getRecyclerView().getAdapter().isPullRefreshDisabled()) {
            return;
        }
        final int[] offsetInWindow = childOffset;
        dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
        // The parent is offered the scroll first. Any remaining downward overscroll (negative)
        // grows the header by its size divided by the damping factor, capped at two thirds of the
        // screen height. Example: height 0, dyUnconsumed -50, offset 0 gives a height of 40.
        int dyUnconsumedTotal = dyUnconsumed + offsetInWindow[1];
        if (dyUnconsumedTotal < 0) {
            layoutContent(Math.min((int) (getHeaderHeight() - dyUnconsumedTotal / getDampingFactor()), DisplayUtil.getScreenHeight() * 2 / 3));
        }
    }

    // 超过 REFRESH_HEIGHT 后阻尼随下拉高度增大
    private float getDampingFactor() {
        // Example with a screen height of 1920 and a threshold of 240: at a height of 480 the
        // factor is 1.25 + 6 * 480 / 1920 = 2.75, and below 240 it is 1.25.
        return getHeaderHeight() >= REFRESH_HEIGHT ? 1.25f + 6f * getHeaderHeight() / DisplayUtil.getScreenHeight() : 1.25f;
    }

    @Override
    public final int getNestedScrollAxes() {
        return parentHelper.getNestedScrollAxes();
    }

    private int getHeaderHeight() {
        // This is the laid-out height that layoutContent last forced, so it tracks the header as
        // currently shown.
        return header.getHeight();
    }

    private void layoutContent(int headerHeight) {
        // Every animation and scroll path ends here. The header and background are forced to
        // exactly headerHeight, and the target is moved down by translation, so the list keeps its
        // own layout.
        header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
        header.layout(0, 0, getWidth(), headerHeight);
        header.updateCenter(getWidth(), headerHeight);
        background.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
        background.layout(0, 0, getWidth(), headerHeight);
        if (target != null) {
            target.setTranslationY(headerHeight);
        }
        if (header.isIdle()) {
            // While the header is idle, progress is the height over the threshold, clamped to the
            // range 0 to 1. Example: 120 / 240 gives 0.5 in a status-1 bean.
            float percent = kotlin.ranges.RangesKt.coerceIn((float) headerHeight / REFRESH_HEIGHT, 0.0F, 1.0F);
            header.setRefreshBean(new RefreshView.RefreshBean(percent, 1));
        } else if (header.getStatus() == 3) {
            // header.layout has already run, so this equals headerHeight. Below the threshold,
            // alpha is (h - R/4) / R; for example, with h 120 and R 240 it is 0.25, and it is 0
            // once h is R/4 or less.
            if (getHeaderHeight() < REFRESH_HEIGHT) {
                header.setAlpha((float) Math.max(getHeaderHeight() - REFRESH_HEIGHT / 4, 0) / REFRESH_HEIGHT);
            } else {
                header.setAlpha(1.0f);
            }
        }
    }

    private void onReleased() {
        // Acts only when the header is not already loading and its status is 2. It then moves the
        // header to status 3 and loads, unless the list is missing or already loading.
        if (isHeaderLoading() || header.getStatus() != 2) {
            return;
        }
        header.setRefreshBean(new RefreshView.RefreshBean(3));
        if (canRefresh()) {
            requestData();
        }
    }

    private void scheduleSettle() {
        // Goes through the handler, so the animation starts after the current event has been
        // handled.
        handler.sendEmptyMessage(isHeaderLoading() ? 1 : 0);
    }

    // 回到初始状态
    public void reset() {
        // Pending messages are dropped first so that a queued settle or expand does not run after
        // the collapse to zero.
        handler.removeCallbacksAndMessages(null);
        layoutContent(0);
        refreshing = false;
        restoreAnimator.cancel();
        header.reset();
    }

    @Override
    public final void startRefresh() {
        // A refresh started from code is ignored when there is no list, the list is loading, the
        // header is loading, or a refresh is already underway.
        if (!canRefresh()) {
            return;
        }
        if (!isHeaderLoading() && !refreshing) {
            refreshing = true;
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Subclass hook, called from requestData just before the list refreshes.
     */
    public void onRefresh() {
    }

    /**
     * Subclass hook, posted 350 ms after setOnStateChange runs its function.
     */
    public void onPullFinished() {
    }

    private void requestData() {
        // onReleased only calls this after canRefresh succeeds, so getRecyclerView is non-null
        // below. doneCallback fires only for pulls by the user.
        notifyDone(!refreshing);
        onRefresh();
        getRecyclerView().refresh();
    }

    /**
     * Optional callback that notifyDone calls when its flag is true.
     */
    public VoidCallback doneCallback = null;

    public void notifyDone(boolean flag) {
        if (doneCallback != null && flag) {
            doneCallback.call();
        }
    }

    @Override
    public void onReset() {
        Logger.tag("PullRefreshLayout").debug("onLoadDone");
        // A running collapse is cancelled so that message 3 starts a fresh one from the current
        // height.
        if (restoreAnimator.isRunning()) {
            restoreAnimator.cancel();
        }
        handler.sendEmptyMessage(3);
    }

    @Override
    public void setOnStateChange(Function0<Unit> func) {
        Logger.tag("PullRefreshLayout").debug("onRefreshDataFetched");
        // The function runs synchronously, and onPullFinished is queued on this view 350 ms later.
        func.invoke();
        postDelayed(this::onPullFinished, 350);
    }

    private boolean canRefresh() {
        if (getRecyclerView() == null) {
            return false;
        }
        return !getRecyclerView().isLoading();
    }

    private boolean isHeaderLoading() {
        return header.isRefreshing();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 头部处于状态 4 时，将移动事件转为取消事件分发
        if (ev.getAction() == MotionEvent.ACTION_MOVE && header.getStatus() == 4) {
            // Mutating the event means children receive ACTION_CANCEL instead of the move, which
            // ends their gesture. Returning true still reports the event as handled.
            ev.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(ev);
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }
}
