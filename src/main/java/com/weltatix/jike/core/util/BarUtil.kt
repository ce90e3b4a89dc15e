/*
 * Reports system bar heights in pixels and two visibility checks. The title bar height is measured
 * on the top activity tracked by ActivityTracker. The navigation bar height is read from the
 * platform's own dimension resource and needs no activity.
 */
package com.weltatix.jike.core.util

import android.app.Activity
import android.content.res.Resources
import android.view.View
import com.weltatix.jike.core.activity.ActivityTracker

object BarUtil {

    @JvmStatic
    val titleBarHeight: Int
        get() {
            var titleBarHeight = 0
            val activity = ActivityTracker.instance.topActivity
            if (activity != null) {
                val decorView = activity.window.decorView
                val contentView = activity.window.decorView.findViewById<View>(android.R.id.content)
                // Counts everything in the decor view outside the content view: a 2340 px decor
                // with 2214 px of content gives 126. With no top activity the result stays 0.
                titleBarHeight = decorView.height - contentView.height
            }
            return titleBarHeight
        }


    //导航栏（虚拟按键）的高度
    val navigationBarHeight: Int
        get() {
            val resources = Resources.getSystem()
            val dimension = "navigation_bar_height"
            // An id of 0 means the platform defines no such dimension, so 0 px is returned.
            val resourceId = resources.getIdentifier(dimension, "dimen", "android")
            return if (resourceId != 0) {
                resources.getDimensionPixelOffset(resourceId)
            } else 0
        }

    @JvmStatic
    fun hasNavigationBar(activity: Activity): Boolean {
        return KeyboardUtil.isKeyboardVisible(activity)
    }

    //底部虚拟导航栏是否被用户手动隐藏或者显示
    @JvmStatic
    fun isNavigationBarVisible(activityRootView: View): Boolean {
        return KeyboardUtil.isKeyboardShowing(activityRootView)
    }
}
