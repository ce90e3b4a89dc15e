/*
 * Arranges children left to right in rows, wrapping to a new row when the next child would pass
 * the right padding edge, and stacks rows downward. onMeasure measures each child with
 * measureChild and asks its FlowLayoutParams.fitOnLine where it lands. The params then hold the
 * child's left, top and row-centering offset, and onLayout only reads them back, so it depends on
 * a prior measure pass. Children beyond maxLines rows are removed from the view group during
 * measurement.
 */
package com.weltatix.jike.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import io.belvinor.jellow.R;

import io.belvinor.android.sdk.attr.DimensionKt;

public class FlowLayout extends ViewGroup {

    /**
     * Gap in pixels between the bottom of a row (its tallest child) and the top of the next row.
     */
    private int verticalMargin;
    /**
     * Gap in pixels after each child on a row; a child that fits only without this gap still goes
     * on the row.
     */
    private int horizontalMargin;
    /**
     * Row cap: the child that would open row maxLines + 1 and every child after it are removed in
     * onMeasure.
     */
    private int maxLines = Integer.MAX_VALUE;
    private int gravity;

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }


    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);

        // Without the attributes, gaps default to DimensionKt.dip(this, 15) across and
        // DimensionKt.dip(this, 10) down, gravity to 0 (no centering) and maxLines to unlimited.
        horizontalMargin = a.getDimensionPixelSize(R.styleable.FlowLayout_fl_horizontal_margin, DimensionKt.dip(this, 15));
        verticalMargin = a.getDimensionPixelSize(R.styleable.FlowLayout_fl_vertical_margin, DimensionKt.dip(this, 10));
        gravity = a.getInteger(R.styleable.FlowLayout_fl_gravity, 0);
        maxLines = a.getInt(R.styleable.FlowLayout_fl_max_lines, Integer.MAX_VALUE);

        a.recycle();
    }

    /**
     * Takes effect on the next measure pass, because nothing here requests a layout.
     */
    public void setMargins(int horizontalMargin, int verticalMargin) {
        this.horizontalMargin = horizontalMargin;
        this.verticalMargin = verticalMargin;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // selfWidth tracks the right edge of the widest row without its trailing gap; it starts at
        // the left padding, so an empty layout gets just the paddings.
        int selfWidth = getPaddingLeft(), selfHeight = 0;

        int curLeft = getPaddingLeft();
        int curTop = getPaddingTop();
        int curLineHeight = 0;

        // Right limit for child edges, in the same coordinates as curLeft. Example: width 320 with
        // right padding 20 gives 300.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();

        // 标记这一行第一个可以放得下的位置
        int lineFirstIndex = 0;
        // After the loop, index is the first child to remove, or -1 when every child was placed.
        int index = 0;
        int lines = 1;
        while (true) {
            if (index >= getChildCount()) {
                // 全部 child 都已放下，无需截断
                index = -1;
                break;
            }
            FlowLayoutParams params = measureChild(index, widthMeasureSpec, heightMeasureSpec);

            int fit = params.fitOnLine(curLeft, curTop, parentWidth, horizontalMargin);

            if (fit > 0) {
                // Example: curLeft 10, width 100, gap 15, parentWidth 300. 10 + 100 + 15 ≤ 300, so
                // fit is 115, curLeft becomes 125 and selfWidth 110.
                curLeft += fit;
                if (params.measuredHeight > curLineHeight) {
                    curLineHeight = params.measuredHeight;
                }

                if (curLeft - horizontalMargin > selfWidth) {
                    selfWidth = curLeft - horizontalMargin;
                }
            } else {
                // 这里需要根据 gravity 进行排列
                int usedWidth = (index - lineFirstIndex - 1) * horizontalMargin;
                // The row just closed spans children lineFirstIndex..index-1, with one gap between
                // each adjacent pair.
                for (int j = lineFirstIndex; j < index; j++) {
                    FlowLayoutParams p = (FlowLayoutParams) getChildAt(j).getLayoutParams();
                    usedWidth += p.measuredWidth;
                }
                // Example: widths 100 and 80, gap 15, parentWidth 300. That uses 195, leaving 105,
                // so each child on the row gets offset 52.
                int availableWidth = parentWidth - usedWidth;
                for (int i = lineFirstIndex; i < index; i++) {
                    ((FlowLayoutParams) getChildAt(i).getLayoutParams()).offset = availableWidth / 2;
                }

                // The current child is still unplaced and would start the new row, so hitting the
                // cap leaves index on it for removal.
                lines += 1;
                if (lines > maxLines) {
                    // 截断多余的 child views
                    break;
                }

                curTop += curLineHeight + verticalMargin;
                curLeft = getPaddingLeft();
                // Retry on the fresh row; a zero result now means the child is wider than the
                // whole row.
                fit = params.fitOnLine(curLeft, curTop, parentWidth, horizontalMargin);

                if (fit > 0) {
                    curLeft += fit;
                    if (curLeft - horizontalMargin > selfWidth) {
                        selfWidth = curLeft - horizontalMargin;
                    }

                    // Both branches start the new row at this child, with its height as the row
                    // height (0 when that height is not positive).
                    if (params.measuredHeight > 0) {
                        curLineHeight = params.measuredHeight;
                        lineFirstIndex = index;
                    } else {
                        lineFirstIndex = index;
                        curLineHeight = 0;
                    }
                } else {
                    // 新起一行仍放不下，交给默认测量
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    return;
                }
            }

            // No wrap ever closes the final row, so its offsets are set here with inclusive
            // bounds, hence index - lineFirstIndex gaps.
            if (index == getChildCount() - 1) {
                int usedWidth = (index - lineFirstIndex) * horizontalMargin;
                for (int j = lineFirstIndex; j <= index; j++) {
                    FlowLayoutParams p = (FlowLayoutParams) getChildAt(j).getLayoutParams();
                    usedWidth += p.measuredWidth;
                }
                int availableWidth = parentWidth - usedWidth;
                for (int i = lineFirstIndex; i <= index; i++) {
                    ((FlowLayoutParams) getChildAt(i).getLayoutParams()).offset = availableWidth / 2;
                }
            }
            index++;
        }

        // Removes children from the view group itself, not just from what is drawn.
        if (index >= 0) {
            removeViews(index, getChildCount() - index);
        }

        // Height runs to the bottom of the last row; with no children it is top plus bottom
        // padding.
        selfHeight = curTop + curLineHeight + getPaddingBottom();

        // Only an AT_MOST width shrinks to content plus right padding; other width specs pass
        // through, while height is always the content height.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            selfWidth += getPaddingRight();
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(selfWidth, MeasureSpec.EXACTLY);
        }
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(selfHeight, MeasureSpec.EXACTLY);

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Measures against this layout's incoming specs, without subtracting padding, and caches the
     * size in the params for fitOnLine and onLayout.
     */
    private FlowLayoutParams measureChild(int i, int widthMeasureSpec, int heightMeasureSpec) {
        View child = getChildAt(i);
        FlowLayoutParams lp = ensureLayoutParams(child);
        if (lp.width > 0 && lp.height > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else {
            int w = lp.width;
            int h = lp.height;
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            // MATCH_PARENT (FILL_PARENT) becomes the parent's spec size; WRAP_CONTENT and explicit
            // sizes pass through unchanged.
            w = resolveChildSize(width, w);
            h = resolveChildSize(height, h);

            // Wrap content is capped at the parent size when the parent is exact; otherwise it
            // inherits the parent spec as is.
            if (w == LayoutParams.WRAP_CONTENT) {
                if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
                    w = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
                } else {
                    w = widthMeasureSpec;
                }
            } else {
                w = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            }

            if (h == LayoutParams.WRAP_CONTENT) {
                if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
                    h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
                } else {
                    h = heightMeasureSpec;
                }
            } else {
                h = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
            }

            widthMeasureSpec = w;
            heightMeasureSpec = h;
        }

        child.measure(widthMeasureSpec, heightMeasureSpec);

        lp.measuredWidth = child.getMeasuredWidth();
        lp.measuredHeight = child.getMeasuredHeight();

        return lp;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int childCount = getChildCount();

        // Each child is placed at the left/top that fitOnLine recorded and at its cached measured
        // size.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            FlowLayoutParams lp = ensureLayoutParams(child);
            int left = lp.left;
            int top = lp.top;
            int right = lp.left + lp.measuredWidth;
            int bottom = lp.top + lp.measuredHeight;
            // Any gravity that includes the CENTER_HORIZONTAL bit, such as CENTER, shifts each
            // child by its row's offset; other gravities leave rows flush left.
            if ((gravity & Gravity.CENTER_HORIZONTAL) > 0) {
                left += lp.offset;
                right += lp.offset;
            }
            child.layout(left, top, right, bottom);
        }
    }

    /**
     * Params of any other type are replaced by wrap-content params, so a width or height set on
     * them is dropped.
     */
    private FlowLayoutParams ensureLayoutParams(View child) {
        LayoutParams lp = child.getLayoutParams();
        if (!(lp instanceof FlowLayoutParams)) {
            lp = new FlowLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            child.setLayoutParams(lp);
        }
        return ((FlowLayoutParams) lp);
    }

    private int resolveChildSize(int parentLength, int viewLength) {
        switch (viewLength) {
            case LayoutParams.FILL_PARENT:
                return parentLength;
            default:
                return viewLength;
        }
    }

    /**
     * Per-child state written in onMeasure and read in onLayout: cached measured size, assigned
     * position and the offset of its row.
     */
    public static class FlowLayoutParams extends ViewGroup.LayoutParams {

        private int measuredWidth;
        private int measuredHeight;

        private int left;
        private int top;

        private int offset;

        public FlowLayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * @param currentLineLeft The current left positon.
         * @param currentLineTop  The current top position.
         * @param parentWidth     The parent width.
         * @param horizontalSpace The horizontal space between two components on the same line.
         * @return The width occupied by this view may be 0 if the current line has no more space.
         */
        private int fitOnLine(int currentLineLeft, int currentLineTop, int parentWidth, int horizontalSpace) {
            // Example with parentWidth 300, width 100 and gap 15: left 185 gives 115, left 190
            // gives 100 (fits only without the gap), left 201 gives 0.
            int occupiedWidth = measuredWidth;

            // 1. Is there enough space in this line.
            if (currentLineLeft + occupiedWidth + horizontalSpace <= parentWidth) {
                occupiedWidth += horizontalSpace;
            } else if (currentLineLeft + occupiedWidth > parentWidth) {
                // 2. Not enough space even without the horizontal space.
                occupiedWidth = 0;
            }

            // Position is stored only on success, so a 0 result leaves left/top from any earlier
            // placement.
            if (occupiedWidth > 0) {
                left = currentLineLeft;
                top = currentLineTop;
            }
            return occupiedWidth;
        }
    }
}
