/*
 * Opens a screen with no transition and passes it to a callback kept in a static field, which is
 * cleared when the screen is destroyed. Its tracking page names are borrowed from the activity
 * beneath it.
 */
package com.weltatix.jike.business.login.ui

import android.app.Activity
import android.content.Context
import com.weltatix.jike.core.activity.ActivityTracker
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.ui.activity.ViewCacheActivity

/**
 * Hosts a one-shot callback that receives this activity; finishes at once when no callback is set.
 */
class LoginDialogActivity : ViewCacheActivity() {

    companion object {

        /**
         * Static, so it outlives the caller; onDestroy clears it, so each callShow must set it
         * again.
         */
        private var callback: ((Activity) -> Unit)? = null

        fun callShow(context: Context, callback: (Activity) -> Unit) {
            LoginDialogActivity.callback = callback
            Navigator.openActivity(context, LoginDialogActivity::class.java)
            ContextUtils.getActivity(context).overridePendingTransition(0, 0)
        }
    }

    // reachable before logging in (login, guide and web pages)
    override fun requiresLogin() = false

    override fun setupContent() {
        // invoke returns Unit, which is non-null, so finish runs only when no callback is set.
        callback?.invoke(this) ?: finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        callback = null
    }

    override fun finish() {
        super.finish()
        finishWithoutAnimation()
    }

    override fun getCurrentPageName(): String {
        // Falls back to "" when there is no previous activity or it isn't an RgGenericActivity.
        return ((ActivityTracker.instance.getPreviousActivity(this) as? RgGenericActivity<*>)?.currentPageName
                ?: "")
    }

    override fun getSourcePageName(): String {
        // Uses the same lookup and the same empty-string fallback as getCurrentPageName.
        return ((ActivityTracker.instance.getPreviousActivity(this) as? RgGenericActivity<*>)?.sourcePageName
                ?: "")
    }
}
