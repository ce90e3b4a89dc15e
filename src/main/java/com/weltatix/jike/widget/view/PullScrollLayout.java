/*
 * Turns overscroll from a nested-scrolling child into pulling out a header at the top or a footer
 * at the bottom, or, when the header cannot be pulled, stretching a target header. onNestedScroll
 * opens a pull and records it in state, and onNestedPreScroll lets a reverse drag close it before
 * the child scrolls. onStopNestedScroll calls settle, which either hands a far-enough pull to the
 * listener or starts a main-thread Handler loop that shrinks it back every 10 ms. Views are found
 * by id after inflation, rest sizes are captured in the first onLayout, and pullUnit, a tenth of
 * the height, sets the thresholds.
 */
package com.weltatix.jike.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;

import com.weltatix.jike.core.click.view.NightLinearLayout;
import io.belvinor.jellow.R;

public class PullScrollLayout extends NightLinearLayout implements NestedScrollingParent {

    private static final int MSG_SCROLL = 0;
    /**
     * Values of state: UP means the header is open, DOWN the footer, TARGET_HEADER the stretched
     * target header, and NON no active pull.
     */
    private static final int NON = 0;
    private static final int UP = 1;
    private static final int DOWN = 2;
    private static final int TARGET_HEADER = 3;
    protected View target;
    protected View header;
    protected View footer;
    protected View targetHeader;
    private int state = NON;
    private NestedScrollingParentHelper scrollHelper;
    /**
     * A tenth of the view height; a header or footer at least this tall counts as reached and can
     * be released.
     */
    private int pullUnit = 0;
    private int viewHeight = 0;
    private PullScrollListener listener;
    private boolean nestedScrollEnabled = true;
    /**
     * When set, a pull past pullUnit ends in the listener's release callback instead of springing
     * back, and the pull limit becomes twice pullUnit.
     */
    private boolean headerReleaseEnabled;
    private boolean footerReleaseEnabled;
    private Handler handler;
    /**
     * Pixels removed per handler tick, set by settle to 1/18 of the open height.
     */
    private int scrollStep;
    /**
     * Natural heights captured on the first layout where they are nonzero; used as pull limits
     * when release is off.
     */
    private int maxHeaderPull;
    private int maxFooterPull;
    /**
     * Rest height of targetHeader: moveTarget never goes below it, and the spring-back loop stops
     * on it.
     */
    private int targetHeaderHeight;

    public PullScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);

    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullScrollLayout);

            headerReleaseEnabled = a.getBoolean(R.styleable.PullScrollLayout_pull_enableHeaderRelease, false);
            footerReleaseEnabled = a.getBoolean(R.styleable.PullScrollLayout_pull_enableFooterRelease, false);

            a.recycle();
        }

        scrollHelper = new NestedScrollingParentHelper(this);

        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Example: a 180 px header gives scrollStep 10, closing in 18 ticks; a header
                // under 18 px gives 0, so 15 is used.
                final int step = scrollStep == 0 ? 15 : scrollStep;
                switch (msg.what) {
                    case MSG_SCROLL:
                        switch (state) {
                            case UP:
                                // A veto from the listener ends the loop without rescheduling and
                                // leaves state as is.
                                if (!canPullHeader()) {
                                    break;
                                }
                                if (getHeaderHeight() != 0) {
                                    // Clamping at 0 makes the last tick land exactly on 0, so the
                                    // next tick clears state.
                                    final int distance = Math.max(0, getHeaderHeight() - step);
                                    moveHeader(distance);
                                    sendEmptyMessageDelayed(MSG_SCROLL, 10);
                                } else {
                                    removeMessages(MSG_SCROLL);
                                    state = NON;
                                }
                                break;
                            case DOWN:
                                if (!canPullFooter()) {
                                    break;
                                }
                                if (getFooterHeight() != 0) {
                                    final int distance = Math.max(0, getFooterHeight() - step);
                                    moveFooter(distance);
                                    sendEmptyMessageDelayed(MSG_SCROLL, 10);
                                } else {
                                    removeMessages(MSG_SCROLL);
                                    state = NON;
                                }
                                break;
                            case TARGET_HEADER:
                                if (!canPullTarget() || targetHeader == null) {
                                    break;
                                }
                                // moveTarget only requests a layout, so the height read here
                                // changes after the next layout pass; until it equals the rest
                                // height, the message is reposted with no delay.
                                if (targetHeader.getHeight() != targetHeaderHeight) {
                                    moveTarget(-step);
                                    sendEmptyMessage(MSG_SCROLL);
                                } else {
                                    removeMessages(MSG_SCROLL);
                                    state = NON;
                                }
                                break;
                        }
                        break;
                }
            }
        };
    }

    public final void setPullScrollListener(PullScrollListener listener) {
        this.listener = listener;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Any of these may be null; the height getters then report 0, and the move methods return
        // early.
        target = findViewById(R.id.pull_target);
        targetHeader = findViewById(R.id.pull_target_header);
        header = findViewById(R.id.pull_header);
        footer = findViewById(R.id.pull_footer);

        reset();
    }

    /**
     * Collapses header and footer to 0, which also puts target back at top 0, and stops the loop;
     * the targetHeader height is left as is.
     */
    public void reset() {
        state = NON;
        nestedScrollEnabled = true;
        moveHeader(0);
        moveFooter(0);

        handler.removeMessages(MSG_SCROLL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Target gets exactly the inner size, while every other child gets the inner width and an
        // unbounded height, so it reports the natural height that onLayout keeps as a pull limit.
        final int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        final int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);

        if (target != null) {
            target.measure(width, height);
        }

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child != target) {
                child.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        l = getPaddingLeft();
        r = l + width;

        // Only target is laid out here, at its current top, so an offset left by moveHeader or
        // moveFooter survives relayout.
        t = target != null ? target.getTop() : 0;
        b = t + (target != null ? target.getMeasuredHeight() : 0);
        if (target != null) {
            target.layout(l, t, r, b);
        }

        // Each limit is read once, from the first layout that yields a nonzero value, and is not
        // refreshed.
        if (maxHeaderPull == 0) {
            maxHeaderPull = header != null ? header.getMeasuredHeight() : 0;
        }

        if (maxFooterPull == 0) {
            maxFooterPull = footer != null ? footer.getMeasuredHeight() : 0;
        }

        if (targetHeaderHeight == 0) {
            targetHeaderHeight = targetHeader != null ? targetHeader.getMeasuredHeight() : 0;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        // Example: height 1200 gives pullUnit 120, so a release needs 120 px and a release-enabled
        // pull stops at 240.
        pullUnit = viewHeight / 10;
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Drops pending ticks so views are not moved after detach.
        handler.removeMessages(MSG_SCROLL);
    }

    @Override
    public final boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // After a release is handed to the listener, nested scroll stays refused until reset().
        return nestedScrollAxes == SCROLL_AXIS_VERTICAL && nestedScrollEnabled;
    }

    @Override
    public final boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    @Override
    public final boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // 当 header、footer 或 target header 被拉开时，消费 fling
        boolean b = false;
        // Each applicable check overwrites b, so the footer result wins over the header, and the
        // target check applies only when the header cannot be pulled.
        if (canPullHeader()) {
            b = getHeaderHeight() != 0;
        }
        if (canPullFooter()) {
            b = getFooterHeight() != 0;
        }
        if (canPullTarget()) {
            b = getTargetHeaderHeight() > targetHeaderHeight;
        }

        return b;
    }

    @Override
    public final void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
        scrollHelper.onNestedScrollAccepted(child, target, nestedScrollAxes);
    }

    @Override
    public final void onStopNestedScroll(View target) {
        scrollHelper.onStopNestedScroll(target);
        // Every gesture end goes through settle, which releases or springs back according to
        // state.
        settle(false);
    }

    @Override
    public final void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (!nestedScrollEnabled) {
            return;
        }
        // A new drag cancels any spring-back so the finger controls the size.
        handler.removeMessages(MSG_SCROLL);

        // Negative dyUnconsumed is a scroll toward the top that the child could not take; the
        // state checks keep one gesture from switching between footer and header.
        if (dyUnconsumed < 0 && state != DOWN) {
            if (canPullHeader()) {
                state = UP;
                // The header grows by half the leftover. Example: height 40 and dyUnconsumed -30
                // give 40 - (-15) = 55, capped by getMaxHeaderPull().
                int distance = Math.min(getHeaderHeight() - dyUnconsumed / 2, getMaxHeaderPull());
                moveHeader(distance);
            } else if (canPullTarget()) {
                state = TARGET_HEADER;
                // The divisor grows with the stretch, so resistance rises; at rest it is 1, so -30
                // adds 30.
                moveTarget(-dyUnconsumed / getPullUnit());
            }
        } else if (dyUnconsumed > 0 && state != UP && state != TARGET_HEADER && canPullFooter()) {
            state = DOWN;
            int distance = Math.min(getFooterHeight() + dyUnconsumed / 2, getMaxFooterPull());
            moveFooter(distance);
        }
    }

    @Override
    public final void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (!nestedScrollEnabled) {
            return;
        }
        handler.removeMessages(MSG_SCROLL);
        // A drag against the open pull shrinks it before the child scrolls: the clamped dy is
        // fully consumed, while the view shrinks by half of it.
        switch (state) {
            case UP:
                if (dy > 0 && canPullHeader() && getHeaderHeight() != 0) {
                    // Example: header 50 and dy 20 give distance 40 and consumed 20; dy is first
                    // capped at the header height.
                    dy = getHeaderHeight() > dy ? dy : getHeaderHeight();
                    int distance = Math.min(getHeaderHeight() - dy / 2, getMaxHeaderPull());
                    moveHeader(distance);
                    consumed[1] = dy;
                }
                break;
            case DOWN:
                if (dy < 0 && canPullFooter()) {
                    // The clamp uses |dy| and consumed is negated back. Example: footer 50 and dy
                    // -20 give footer 40 and consumed -20.
                    dy = getFooterHeight() > Math.abs(dy) ? Math.abs(dy) : getFooterHeight();
                    int distance = Math.min(getFooterHeight() - dy / 2, getMaxFooterPull());
                    moveFooter(distance);
                    consumed[1] = -dy;
                }
                break;
            case TARGET_HEADER:
                if (dy > 0 && canPullTarget()) {
                    if (targetHeader != null && targetHeader.getHeight() != targetHeaderHeight) {
                        // dy is capped at the stretch above rest height, then scaled by
                        // getPullUnit() as in onNestedScroll.
                        dy = targetHeader.getHeight() - targetHeaderHeight > dy ? dy : targetHeader.getHeight() - targetHeaderHeight;
                        int distance = -dy / getPullUnit();
                        moveTarget(distance);
                        consumed[1] = dy;
                    }
                }
                break;
        }
    }

    @Override
    public final int getNestedScrollAxes() {
        return scrollHelper.getNestedScrollAxes();
    }

    /**
     * Live laid-out heights serve as the pull distances.
     */
    public int getHeaderHeight() {
        return header != null ? header.getHeight() : 0;
    }

    public int getFooterHeight() {
        return footer != null ? footer.getHeight() : 0;
    }

    public int getTargetHeaderHeight() {
        return targetHeader != null ? targetHeader.getHeight() : 0;
    }

    public void moveHeader(int distance) {
        if (header == null) {
            return;
        }
        // The header is forced to exactly distance tall at the top, and target shifts down by the
        // same amount.
        header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(distance, MeasureSpec.EXACTLY));
        header.layout(0, 0, getWidth(), distance);

        if (target != null) {
            target.layout(0, distance, getWidth(), getHeight() + distance);
        }

        if (listener != null) {
            // Integer division happens before widening, so farEnough is true exactly when height ≥
            // pullUnit. Example: with pullUnit 120, 119 gives 0 and 120 gives 1.
            float d = getHeaderHeight() / pullUnit;
            listener.onHeaderReached(d >= 1f);
        }
    }

    public void moveFooter(int distance) {
        if (footer == null) {
            return;
        }
        footer.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(distance, MeasureSpec.EXACTLY));
        // Mirrors moveHeader: the footer is pinned to the bottom edge and target moves up by
        // distance.
        footer.layout(0, getHeight() - distance, getWidth(), getHeight());

        if (target != null) {
            target.layout(0, -distance, getWidth(), getHeight() - distance);
        }

        if (listener != null) {
            float d = getFooterHeight() / pullUnit;
            listener.onFooterReached(d >= 1f);
        }
    }

    /**
     * Equals 2 + extra × 8 / viewHeight above rest height, else 1. Example: view 1000 and extra
     * 250 give 4, so 40 px of drag adds 10. Callers reach this only under canPullTarget, which
     * ensures targetHeader exists.
     */
    public int getPullUnit() {
        return targetHeader.getHeight() > targetHeaderHeight
                ? (targetHeader.getHeight() - targetHeaderHeight) * 8 / getViewHeight() + 2 : 1;
    }

    public void moveTarget(int distance) {
        if (targetHeader == null) {
            return;
        }

        // Example: with rest 200 and current 260, -15 gives 245, while -100 is raised to 200.
        distance = Math.min(targetHeader.getHeight() + distance, Integer.MAX_VALUE);
        int height = Math.max(targetHeaderHeight, distance);

        // getHeight() reflects the new value only after the requested layout pass.
        targetHeader.getLayoutParams().height = height;
        targetHeader.requestLayout();
    }

    /**
     * force = true skips any release and always springs back.
     */
    public void settle(boolean force) {
        switch (state) {
            case UP:
                if (canPullHeader()) {
                    // A release past one pullUnit hands control to the listener and disables
                    // nested scroll until reset() re-enables it.
                    if (getHeaderHeight() >= pullUnit && headerReleaseEnabled && !force) {
                        if (listener != null) {
                            nestedScrollEnabled = false;
                            state = NON;
                            listener.onHeaderRelease(this);
                            return;
                        }
                    }
                    // With release off, or no listener, the header springs back by 1/18 of its
                    // open height per tick.
                    scrollStep = getHeaderHeight() / 18;

                }
                break;
            case DOWN:
                if (canPullFooter()) {
                    if (getFooterHeight() >= pullUnit && footerReleaseEnabled && !force) {
                        if (listener != null) {
                            nestedScrollEnabled = false;
                            state = NON;
                            listener.onFooterRelease(this);
                            return;
                        }
                    }
                    scrollStep = getFooterHeight() / 18;

                }
                break;
            case TARGET_HEADER:
                if (canPullTarget()) {
                    // 减速度
                    if (targetHeader != null) {
                        scrollStep = (targetHeader.getHeight() - targetHeaderHeight) / 18;
                    }
                }
                break;
        }

        // Any active state starts the loop, even when the canPull check above failed; the handler
        // then does nothing for that state.
        if (state != NON) {
            handler.removeMessages(MSG_SCROLL);
            handler.sendEmptyMessageDelayed(MSG_SCROLL, 10);
        }

    }

    protected int getMaxHeaderPull() {
        // With release on, pulls stop at two pull units; otherwise they stop at the natural height
        // captured in onLayout.
        return headerReleaseEnabled ? pullUnit * 2 : maxHeaderPull;
    }

    protected int getMaxFooterPull() {
        return footerReleaseEnabled ? pullUnit * 2 : maxFooterPull;
    }

    private boolean canPullHeader() {
        // Without a listener, pulling is allowed whenever the view exists.
        boolean b = listener != null ? listener.canPullHeader() : true;
        return b && header != null;
    }

    private boolean canPullFooter() {
        boolean b = listener != null ? listener.canPullFooter() : true;
        return b && footer != null;
    }

    private boolean canPullTarget() {
        // The header takes priority: the target header stretches only when the header cannot be
        // pulled.
        return !canPullHeader() && targetHeader != null;
    }

    /**
     * The canPull methods are polled on scroll events, flings and handler ticks; the Reached
     * callbacks fire on each header or footer move; the Release callbacks fire from settle when a
     * far-enough pull is handed over.
     */
    public interface PullScrollListener {

        boolean canPullHeader();

        void onHeaderRelease(PullScrollLayout pullScrollView);

        void onHeaderReached(boolean farEnough);

        boolean canPullFooter();

        void onFooterRelease(PullScrollLayout pullScrollView);

        void onFooterReached(boolean farEnough);
    }

}
