/*
 * Linear layout manager that computes its vertical scroll offset in pixels from cached item
 * heights rather than estimating it from positions. Each child measurement records the measured
 * height under the child's adapter position. computeVerticalScrollOffset then sums the heights
 * above the first visible item and adds how far that item has scrolled above the top.
 */
package com.weltatix.jike.view.widget;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ExactOffsetLinearLayoutManager extends LinearLayoutManager {

    private SparseIntArray heightCache = new SparseIntArray();

    public ExactOffsetLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
        super.measureChildWithMargins(child, widthUsed, heightUsed);
        int position = ((RecyclerView.LayoutParams) child.getLayoutParams()).getViewAdapterPosition();
        heightCache.put(position, child.getMeasuredHeight());
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        int realOffset = 0;
        if (getItemCount() == 0) {
            return 0;
        }
        int firstVisibleItemPos = findFirstVisibleItemPosition();
        // With cached heights 100, 120 and 80 and item 3 first visible at top -30, the result is
        // 300 + 30 = 330; positions never measured read as 0.
        for (int i = 0; i < firstVisibleItemPos; i++) {
            realOffset += getCachedHeight(i);
        }
        View firstChild = findViewByPosition(firstVisibleItemPos);
        if (firstChild != null && firstChild.getTop() < 0) {
            realOffset -= firstChild.getTop();
        }
        return realOffset;
    }

    protected int getCachedHeight(int position) {
        return heightCache.get(position);
    }
}
