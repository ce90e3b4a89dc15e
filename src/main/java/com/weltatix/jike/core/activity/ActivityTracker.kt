/*
 * Keeps an ordered stack of activities from the application's lifecycle callbacks and derives
 * app-wide foreground and background events from it. Created activities are pushed on top, except
 * BottomActivity instances, which go to the bottom, and NoEasterEggActivity instances, which are
 * never tracked; resume and pause ignore any activity not in the stack. The first tracked resume
 * sends onForeground to every registered callback, and a pause starts a one-second timer whose
 * expiry sends onBackground and rearms the next resume. install must run once before instance is
 * read.
 */
package com.weltatix.jike.core.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.weltatix.jike.core.BaseActivity
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.lifecycle.AppLifecycleListener
import com.weltatix.jike.core.log.Logger
import java.util.HashSet
import java.util.Stack

class ActivityTracker private constructor(app: Application) : AppLifecycleListener {

    private val activityStack = Stack<Activity>()

    private val callbacks = HashSet<ActivityCallbacks>()

    /**
     * The no-argument Handler binds to the looper of the thread that builds the tracker, so
     * install must run on a looper thread, and the delayed runnable runs there too.
     */
    private val handler = Handler()

    /**
     * True until the first tracked resume, and true again after the background runnable fires; it
     * decides which resume sends onForeground.
     */
    var isFirstLaunch = true
        private set

    private var pendingRunnable: Runnable? = null

    init {
        app.registerActivityLifecycleCallbacks(this)
    }

    /**
     * Scans from index count - steps down to 0 and returns the first alive BaseActivity. For a
     * stack [A, B, C], steps 1 checks C, B, A and steps 2 checks B, A; an empty stack yields null.
     */
    private fun findVisibleActivity(stack: Stack<Activity>, steps: Int): Activity? {
        return stack.run {
            val count = size
            (count - steps).downTo(0).mapNotNull {
                when {
                    it >= count -> null
                    else -> stack[it]
                }
            }.firstOrNull {
                it is BaseActivity && it.isAlive()
            }
        }
    }

    val secondTopActivity: Activity?
        get() = findVisibleActivity(activityStack, 2)

    val topActivity: Activity?
        get() = findVisibleActivity(activityStack, 1)

    fun addCallbacks(callbacks: ActivityCallbacks) {
        this.callbacks.add(callbacks)
    }

    fun removeCallbacks(callbacks: ActivityCallbacks) {
        this.callbacks.remove(callbacks)
    }

    private fun dispatchResumed(activity: Activity, intent: Intent) {
        // Exceptions from one callback are logged, so the remaining callbacks are still called.
        callbacks.forEach {
            try {
                it.onForeground(activity, intent)
            } catch (e: Exception) {
                Logger.getInstance().log(e)
            }
        }
    }

    private fun dispatchForeground(activity: Activity, intent: Intent) {
        callbacks.forEach {
            try {
                it.onBackground(activity, intent)
            } catch (e: Exception) {
                Logger.getInstance().log(e)
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        when (activity) {
            is NoEasterEggActivity -> Unit
            // 加到栈最底部
            is BottomActivity -> activityStack.add(0, activity)
            else -> activityStack.add(activity)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (!activityStack.contains(activity)) {
            return
        }

        // Every tracked resume sets initialized on ServiceHub to false.
        ServiceHub.initialized = false

        pendingRunnable?.let {
            handler.removeCallbacks(it)
            pendingRunnable = null
        }

        if (isFirstLaunch) {
            isFirstLaunch = false
            dispatchResumed(activity = activity, intent = activity.intent)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        if (!activityStack.contains(activity)) {
            return
        }

        // Schedules at most one runnable at a time. If no resume cancels it within 1000 ms, the
        // app is treated as having left the foreground, and onBackground is sent with the activity
        // that paused.
        if (!isFirstLaunch && pendingRunnable == null) {
            val runnable = Runnable {
                isFirstLaunch = true
                pendingRunnable = null
                dispatchForeground(activity, activity.intent)
            }
            pendingRunnable = runnable
            handler.postDelayed(runnable, 1000L)
        }

        // Activities that only pause stay tracked until onActivityDestroyed removes them.
        if (activity.isFinishing) {
            activityStack.remove(activity)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        activityStack.remove(activity)
    }

    fun getPreviousActivity(activity: Activity): Activity? {
        // indexOf gives -1 for an untracked activity, making i -2, so both that case and the
        // bottom entry return null.
        val i = activityStack.indexOf(activity) - 1
        return if (i < 0) {
            null
        } else activityStack[i]
    }

    companion object {

        /**
         * Reading instance before install throws UninitializedPropertyAccessException.
         */
        @SuppressLint("StaticFieldLeak")
        @JvmStatic
        lateinit var instance: ActivityTracker
            private set

        fun install(app: Application) {
            instance = ActivityTracker(app)
        }
    }
}
