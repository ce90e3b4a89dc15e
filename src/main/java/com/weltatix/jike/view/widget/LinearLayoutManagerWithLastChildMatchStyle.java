/*
 * Adds a bottom margin to the adapter's last item equal to the viewport height not covered by the
 * items after the headers, so short lists fill the screen.
 */
package com.weltatix.jike.view.widget;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.weltatix.jike.ui.adapter.BaseListAdapter;

/**
 * 为最后一项添加 bottom margin
 */
public abstract class LinearLayoutManagerWithLastChildMatchStyle extends LinearLayoutManagerWithSmoothScroller {

    public LinearLayoutManagerWithLastChildMatchStyle(Context context, boolean reverseLayout) {
        super(context, reverseLayout);
    }

    @Override
    public void measureChildWithMargins(View child, int childTop, int childBottom) {
        super.measureChildWithMargins(child, childTop, childBottom);
        // 同步更新 bottom margin
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        int newMargin = 0;
        BaseListAdapter adapter = getItemCounter();
        if (lp.getViewAdapterPosition() == adapter.getItemCount() - 1) {
            // 将列表补满
            int remain = getHeight();
            for (int i = adapter.headerCount(); i < adapter.getItemCount(); i++) {
                remain = Math.max(0, remain - getCachedHeight(i));
                if (remain == 0) {
                    break;
                }
            }
            newMargin = remain;
        }
        // Every child other than the last is set back to 0, which clears a margin left on a
        // recycled view that used to be last.
        lp.bottomMargin = newMargin;
    }

    /**
     * Subclasses supply the adapter whose item count and header count drive the margin.
     */
    protected abstract BaseListAdapter getItemCounter();
}
