/*
 * Thin helpers around LayoutInflater and WindowManager. The inflate overloads pass attachToRoot
 * false, so the container only supplies layout params and the new view comes back detached.
 * inflateAttached adds the view to the container and returns the container, as LayoutInflater does
 * when attaching. removeView swallows any exception that WindowManager.removeView throws, for
 * example for a view that is not attached.
 */
package com.weltatix.jike.core.util

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.annotation.LayoutRes

object ViewUtils {

    @JvmStatic
    fun inflate(@LayoutRes res: Int, container: ViewGroup): View {
        return LayoutInflater.from(container.context).inflate(res, container, false)
    }

    @JvmStatic
    @JvmOverloads
    fun inflate(context: Context, @LayoutRes res: Int, container: ViewGroup = FrameLayout(context)): View {
        return LayoutInflater.from(context).inflate(res, container, false)
    }

    @JvmStatic
    fun inflateAttached(context: Context, @LayoutRes res: Int, container: ViewGroup): View {
        return LayoutInflater.from(context).inflate(res, container)
    }

    @JvmStatic
    fun inflateAttached(@LayoutRes res: Int, container: ViewGroup): View {
        return LayoutInflater.from(container.context).inflate(res, container)
    }

    @JvmStatic
    fun getVisibleRect(view: View): Rect {
        val rect = Rect()
        view.getGlobalVisibleRect(rect)
        return rect
    }

    @JvmStatic
    fun removeView(windowManager: WindowManager, view: View) {
        try {
            windowManager.removeView(view)
        } catch (e: Exception) {
            // ignore
        }
    }
}
