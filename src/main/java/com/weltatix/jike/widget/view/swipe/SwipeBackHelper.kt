/*
 * Lays a full-size SwipeView over an activity's content view and, when a swipe completes, calls
 * onSwipeFinish if the activity implements SwipeFinishable.
 */
package com.weltatix.jike.widget.view.swipe

import android.app.Activity
import com.weltatix.jike.core.util.ContextUtils

object SwipeBackHelper {
    @JvmStatic
    fun attach(activity: Activity, validator: () -> Boolean) {
        val view = SwipeView(activity, validator) {
            if (activity is SwipeFinishable) {
                activity.onSwipeFinish()
            }
        }
        ContextUtils.getContentView(activity).addView(view, -1, -1)
    }
}
