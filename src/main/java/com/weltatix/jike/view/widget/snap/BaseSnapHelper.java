package com.weltatix.jike.view.widget.snap;

import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * Horizontal snap helper that centres the nearest child, with flings limited by getMaxSnapSteps.
 */
public class BaseSnapHelper extends SnapHelper {
  protected RecyclerView recyclerView;
  private OrientationHelper helper;

  @Override
  public void attachToRecyclerView(RecyclerView recyclerView) {
    super.attachToRecyclerView(recyclerView);
    // Stored so the smooth scroller can read the context and the current layout manager.
    this.recyclerView = recyclerView;
  }

  @Override
  protected RecyclerView.SmoothScroller createScroller(RecyclerView.LayoutManager layoutManager) {
    if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
      return null;
    }
    return new LinearSmoothScroller(recyclerView.getContext()) {
      @Override
      protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
        // Distances are recomputed once the target is laid out so the scroll ends exactly snapped.
        int[] snapDistances = BaseSnapHelper.this.calculateDistanceToFinalSnap(recyclerView.getLayoutManager(), targetView);
        final int dx = snapDistances[0];
        final int dy = snapDistances[1];
        final int time = calculateTimeForDeceleration(Math.max(Math.abs(dx), Math.abs(dy)));
        // A zero time means the target is already in place, so no action is queued.
        if (time > 0) {
          action.update(dx, dy, time, mDecelerateInterpolator);
        }
      }

      @Override
      protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // 60 ms per inch; the framework default is 25, so snapping here is slower.
        return 60f / displayMetrics.densityDpi;
      }
    };
  }

  @Override
  public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
    int[] out = new int[2];
    if (layoutManager.canScrollHorizontally()) {
      out[0] = distanceToCenter(layoutManager, targetView, getHelper(layoutManager));
    } else {
      out[0] = 0;
    }
    out[1] = 0;

    return out;
  }

  @Override
  public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
    if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
      return RecyclerView.NO_POSITION;
    }

    // An empty list or an unresolved current view means the fling does not snap.
    final int itemCount = layoutManager.getItemCount();
    if (itemCount == 0) {
      return RecyclerView.NO_POSITION;
    }

    final View currentView = findSnapView(layoutManager);
    if (currentView == null) {
      return RecyclerView.NO_POSITION;
    }

    final int currentPosition = layoutManager.getPosition(currentView);
    if (currentPosition == RecyclerView.NO_POSITION) {
      return RecyclerView.NO_POSITION;
    }

    RecyclerView.SmoothScroller.ScrollVectorProvider vectorProvider =
        (RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager;
    // The sign of the vector toward the last item shows whether positions grow leftward, as in
    // reverse or RTL layouts.
    PointF vectorForEnd = vectorProvider.computeScrollVectorForPosition(itemCount - 1);
    if (vectorForEnd == null) {
      // cannot get a vector for the given position.
      return RecyclerView.NO_POSITION;
    }

    int hDeltaJump;
    if (layoutManager.canScrollHorizontally()) {
      hDeltaJump = calculateSnapSteps(layoutManager, getHelper(layoutManager), velocityX, 0);
      // Flip the steps so a fling toward the end always increases the position.
      if (vectorForEnd.x < 0) {
        hDeltaJump = -hDeltaJump;
      }
    } else {
      hDeltaJump = 0;
    }
    // Returning NO_POSITION lets the normal fling handle the motion.
    if (hDeltaJump == 0) {
      return RecyclerView.NO_POSITION;
    }

    int deltaJump = hDeltaJump;
    int targetPos = currentPosition + deltaJump;
    // Clamp to 0..itemCount-1 because a fling may reach past either end.
    if (targetPos < 0) {
      targetPos = 0;
    }
    if (targetPos >= itemCount) {
      targetPos = itemCount - 1;
    }
    return targetPos;
  }

  @Override
  public View findSnapView(RecyclerView.LayoutManager layoutManager) {
    return layoutManager.canScrollHorizontally() ? findCenterView(layoutManager, getHelper(layoutManager)) : null;
  }

  protected OrientationHelper getHelper(RecyclerView.LayoutManager layoutManager) {
    // Cached on first use; it assumes one layout manager for this helper's whole lifetime.
    if (helper == null) {
      helper = OrientationHelper.createHorizontalHelper(layoutManager);
    }
    return helper;
  }

  private int distanceToCenter(RecyclerView.LayoutManager layoutManager, View targetView, OrientationHelper helper) {
    int childCenter = helper.getDecoratedStart(targetView) + helper.getDecoratedMeasurement(targetView) / 2;
    int containerCenter;
    // With clipToPadding the centre is that of the padded area; otherwise it is half the full
    // size.
    if (layoutManager.getClipToPadding()) {
      containerCenter = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
    } else {
      containerCenter = helper.getEnd() / 2;
    }
    return childCenter - containerCenter;
  }

  /**
   * Estimates a position to which SnapHelper will try to scroll to in response to a
   * fling.
   *
   * @param layoutManager The {@link RecyclerView.LayoutManager} which holds the SnapHelper.
   * @param helper        The {@link OrientationHelper} which is created for the attached
   *                      {@link RecyclerView.LayoutManager}
   * @param velocityX     The fling velocity in X direction.
   * @param velocityY     The fling velocity in Y direction.
   * @return The diff between the target scroll position and the current position.
   */
  private int calculateSnapSteps(RecyclerView.LayoutManager layoutManager,
                                 OrientationHelper helper,
                                 int velocityX,
                                 int velocityY) {
    final int[] distances = calculateScrollDistance(velocityX, velocityY);
    float distancePerChild = computeSpanRatio(layoutManager, helper);
    if (distancePerChild <= 0) {
      return 0;
    }
    int distance =
        Math.abs(distances[0]) > Math.abs(distances[1]) ? distances[0] : distances[1];
    // Example: 900 px of fling distance over 300 px per child gives 3 steps, then capped by
    // getMaxSnapSteps.
    int snaps = Math.round(distance / distancePerChild);
    int absSnaps = Math.abs(snaps);
    if (absSnaps > 0) {
      // Keeps the direction and limits only the magnitude.
      int sign = snaps / absSnaps;
      return sign * Math.min(absSnaps, getMaxSnapSteps());
    }
    return 0;
  }

  private View findCenterView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
    int childCount = layoutManager.getChildCount();
    if (childCount == 0) {
      return null;
    }

    View closestChild = null;
    final int center;
    if (layoutManager.getClipToPadding()) {
      center = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
    } else {
      center = helper.getEnd() / 2;
    }
    // Strict less-than keeps the first child on ties.
    int absClosest = Integer.MAX_VALUE;

    for (int i = 0; i < childCount; i++) {
      final View child = layoutManager.getChildAt(i);
      int childCenter = helper.getDecoratedStart(child)
          + helper.getDecoratedMeasurement(child) / 2;
      int absDistance = Math.abs(childCenter - center);

      /** if child center is closer than previous closest, set it as closest  **/
      if (absDistance < absClosest) {
        absClosest = absDistance;
        closestChild = child;
      }
    }
    return closestChild;
  }

  /**
   * Average pixel span per adapter position over the attached children; 1 is the fallback when it
   * cannot be measured.
   */
  private float computeSpanRatio(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
    int childCount = layoutManager.getChildCount();
    if (childCount == 0) {
      return 1f;
    }
    View minPosView = null;
    View maxPosView = null;
    int minPos = Integer.MAX_VALUE;
    int maxPos = Integer.MIN_VALUE;
    for (int i = 0; i < childCount; i++) {
      View child = layoutManager.getChildAt(i);
      int pos = layoutManager.getPosition(child);
      // Children without a position, such as ones being removed, are skipped.
      if (pos == RecyclerView.NO_POSITION) {
        continue;
      }
      if (pos < minPos) {
        minPos = pos;
        minPosView = child;
      }
      if (pos > maxPos) {
        maxPos = pos;
        maxPosView = child;
      }
    }
    if (minPosView == null || maxPosView == null) {
      return 1f;
    }
    int start = Math.min(helper.getDecoratedStart(minPosView), helper.getDecoratedStart(maxPosView));
    int end = Math.max(helper.getDecoratedEnd(minPosView), helper.getDecoratedEnd(maxPosView));
    int span = end - start;
    if (span == 0) {
      return 1f;
    }
    // Example: positions 3..5 spanning 600 px give 200 px per child.
    return 1f * span / ((maxPos - minPos) + 1);
  }

  /**
   * Override this method to change maximum fling positions allowed by the SnapHelper. For
   * example, if this method returns 2, even if use flings the list multiple items away, SnapHelper
   * will scroll for only 2 items away. This can be useful to disable fast scrolling. Default
   * implementation returns {@link Integer#MAX_VALUE} which means any fling distance is allowed.
   *
   * @return The maximum number of item positions that can be traversed by smooth scrolling.
   */
  protected int getMaxSnapSteps() {
    return Integer.MAX_VALUE;
  }
}
