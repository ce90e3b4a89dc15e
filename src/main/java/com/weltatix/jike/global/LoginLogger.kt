/*
 * Records which login method was chosen. Each call tracks a click on the login window page with
 * the fixed action type and the given method.
 */
package com.weltatix.jike.global

import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.activity.ActivityTracker
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.ui.page.PageNameProvider

class LoginLogger(private val action: String) : (String) -> Unit {
    override fun invoke(it: String) {
        logLoginMethod(it)
    }

    private fun logLoginMethod(it: String) {
        // The page name is null when the top activity is not a PageNameProvider.
        ServiceHub.statService.trackClickArgs(PageTrack.of("login_window", (ActivityTracker.instance.topActivity as? PageNameProvider)?.getCurrentPageName())
                .addParams(mapOf("action_type" to action, "method" to it)))
    }
}
