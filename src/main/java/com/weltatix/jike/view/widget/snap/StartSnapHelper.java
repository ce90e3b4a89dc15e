/*
 * Snaps a horizontal LinearLayoutManager list so the chosen item's start lines up with the padded
 * start, moving at most one item per fling. findSnapView picks the first visible item, or the next
 * one if less than half of it shows. calculateDistanceToFinalSnap then measures that item's offset
 * from the padded start.
 */
package com.weltatix.jike.view.widget.snap;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

public class StartSnapHelper extends BaseSnapHelper {


  @Override
  public View findSnapView(RecyclerView.LayoutManager layoutManager) {
    return layoutManager.canScrollHorizontally() ? findCenterView(layoutManager, getHelper(layoutManager)) : null;
  }

  private View findCenterView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
    if (layoutManager instanceof LinearLayoutManager) {
      int firstChildPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
      if (firstChildPosition == RecyclerView.NO_POSITION) {
        return null;
      }
      if (((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
        // The last item is completely visible, so we don't need to snap.
        return null;
      }
      View child = layoutManager.findViewByPosition(firstChildPosition);
      // Example: a 200 px item ending at 120 is returned, since 120 >= 100. If it ends at 80, the
      // next position is used instead.
      if (helper.getDecoratedEnd(child) >= helper.getDecoratedMeasurement(child) / 2 && helper.getDecoratedEnd(child) > 0) {
        // Checks if the first element is more than 50% visible.
        return child;
      }
      // Get next view
      return layoutManager.findViewByPosition(firstChildPosition + 1);
    }
    return null;
  }

  @Override
  public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
    int[] out = new int[2];
    // out[1] keeps its default 0, so snapping never scrolls vertically.
    out[0] = distanceToStart(targetView, getHelper(layoutManager));
    return out;
  }

  private int distanceToStart(View targetView, OrientationHelper helper) {
    // Example: a start at 30 with 16 px left padding gives 14, which scrolls the item left by 14.
    return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
  }


  @Override
  protected int getMaxSnapSteps() {
    // This clamps the base fling step count to plus or minus 1.
    return 1;
  }
}
