/*
 * Runs one tracking session while three flags hold: the page's activity is resumed, the target
 * reports being at top, and the visibility hook reports being at top. Each session resets
 * screenRatio, calls onStart and captures pageKey, then ends in report once any flag drops. The
 * attach event seeds the flags, registers listeners and may start a session at once; the detach
 * event removes listeners and finishes.
 */
package com.weltatix.jike.business.scroll

import android.app.Activity
import com.weltatix.jike.business.scroll.target.ScrollTarget
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.lifecycle.AppLifecycleListener
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.ui.activity.RgGenericActivity

abstract class PageTracker(private val trackPage: ScrollTarget) {
    /**
     * Deepest scroll reached in the session, in page heights: offset 2500 on a target 1000 high
     * gives 2.5. It only grows until the next start.
     */
    protected var screenRatio = 0f
        private set
    protected var pageKey = ""
        private set
    private var tracking = false
    private var visible = false
    private var resumed = false
    private var started = false
    /**
     * Attach and detach each use the hook that is set at that moment; detach removes
     * startedListener from it.
     */
    protected var visibilityHook: Scrollable = NoopVisibilityHook()
    private val pageKeyProvider: () -> String

    open fun onStart() {}

    open fun onScrollUpdate() {}

    abstract fun report()

    /**
     * Each setter acts only on a change: becoming true tries to start, and becoming false
     * finishes.
     */
    private fun setVisible(value: Boolean) {
        if (visible != value) {
            visible = value
            if (visible) {
                checkStart()
            } else {
                finish()
            }
        }
    }

    private fun setResumed(value: Boolean) {
        if (resumed != value) {
            resumed = value

            if (resumed) {
                checkStart()
            } else {
                finish()
            }
        }
    }

    private fun setStarted(value: Boolean) {
        if (started != value) {
            started = value

            if (started) {
                checkStart()
            } else if (visibilityHook.isScrollable()) {
                finish()
            }
        }
    }

    private fun updateScreenRatio() {
        val h = trackPage.getHeight()
        // A zero height skips the ratio update, but onScrollUpdate still runs.
        if (h > 0) {
            updateMaxRatio(trackPage.getScrollOffset().toFloat() / h)
        }
        onScrollUpdate()
    }

    private fun updateMaxRatio(ratio: Float) {
        if (ratio > screenRatio) {
            screenRatio = ratio
        }
    }

    private fun checkStart() {
        if (visible && resumed && started) {
            start()
        }
    }

    private fun start() {
        // The tracking flag makes repeated starts and finishes harmless, so report runs once per
        // session.
        if (!tracking) {
            tracking = true
            screenRatio = 0f
            onStart()
            updateScreenRatio()
            // The page key is captured at start and reused by report and the finish log.
            pageKey = pageKeyProvider()
            Logger.log(getPageName() + " START in " + pageKey + "@" + hashCode())
        }
    }

    private fun finish() {
        if (tracking) {
            tracking = false
            report()
            Logger.log(getPageName() + " FINISH maxScreenCount " + screenRatio + " in " + pageKey + "@" + hashCode())
        }
    }

    private fun restart() {
        finish()
        checkStart()
    }

    private fun getPageName(): String = this::class.java.simpleName

    init {
        val trackedActivity = ContextUtils.getActivity(trackPage.getContext())
        // Reads the activity's current page name each time it is called, giving an empty key for
        // other activities.
        pageKeyProvider = {
            (trackedActivity as? RgGenericActivity<*>)?.currentPageName ?: ""
        }
        val lifecycle: AppLifecycleListener = object : AppLifecycleListener {
            override fun onActivityResumed(activity: Activity) {
                if (trackedActivity == activity) {
                    setVisible(true)
                }
            }

            override fun onActivityPaused(activity: Activity) {
                if (trackedActivity == activity) {
                    setVisible(false)
                }
            }
        }
        // Kept as one instance so detach can remove the same listener it added.
        val startedListener = { it: Boolean -> setStarted(it) }

        trackPage.attachEvents()
            .subscribe {
                // Flags are assigned directly here, not through the setters, so nothing starts
                // until checkStart below.
                visible = trackedActivity is RgGenericActivity<*>
                        && trackedActivity.isResumed

                resumed = trackPage.isAtTop()

                started = visibilityHook.isAtTop()

                ServiceHub.getApplication().registerActivityLifecycleCallbacks(lifecycle)
                trackPage.addScrollListener {
                    updateScreenRatio()
                }
                visibilityHook.addAtTopListener(startedListener)
                trackPage.addAtTopListener { setResumed(it) }

                trackPage.removeScrollListener { restart() }

                checkStart()
            }

        trackPage.detachEvents()
            .subscribe {
                visibilityHook.removeAtTopListener(startedListener)
                trackPage.clearScrollListener()
                ServiceHub.getApplication().unregisterActivityLifecycleCallbacks(lifecycle)
                finish()
            }
    }
}
