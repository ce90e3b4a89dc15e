/*
 * Shows the launcher icon as a circle in the logo view, then after a delay sends a logged-out user
 * to onboarding and a logged-in user to the main screen. handleIntent sets the delay, and
 * applyNightMode reads it when it posts the routing task, so handleIntent must run before
 * setupContent.
 */
package com.weltatix.jike.business.launch.ui

import android.content.Intent
import android.widget.ImageView
import com.weltatix.jike.AppResources
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.activity.NoEasterEggActivity
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.ui.activity.ViewCacheActivity
import com.weltatix.jike.widget.transform.SimpleCircleTransform
import io.belvinor.jellow.R

class SplashActivity : ViewCacheActivity(), NoEasterEggActivity {

    private var delayMillis: Long = 0

    /**
     * Accepts the intent only while this activity is the root of its task.
     */
    override fun checkIntent(intent: Intent) = isTaskRoot

    /** A new user reaches the splash logged out: it routes them to onboarding itself. */
    override fun requiresLogin() = false

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
        // One second when ServiceHub is already initialized, otherwise zero, so the routing task
        // runs with no added wait.
        delayMillis = if (ServiceHub.initialized) 1_000 else 0
    }

    override fun setupContent() {
        RgGlideRequests.with(this)
                .load(R.mipmap.ic_launcher)
                .transform(SimpleCircleTransform(this))
                .into(findViewById<ImageView>(AppResources.ViewIds.ivLogo))
        applyNightMode()
    }

    private fun applyNightMode() {
        postDelayed({
            // A missing user and a user that is not a login user both count as logged out.
            if (UserManager.getInstance().user == null || !UserManager.getInstance().isLoginUser) {
                Navigator.openOnboarding(getActivity())
                // Goes through the overridden finish, so the splash leaves with the zoom
                // animation.
                finish()
                return@postDelayed
            }
            // A logged-in user goes to the main screen; backToMain finishes the splash itself.
            Navigator.backToMain(getActivity())
        }, delayMillis)
    }

    override fun finish() {
        finishWithZoomAnimation()
    }

    override fun shouldFitDecorView(): Boolean {
        return true
    }

    override fun hasStatusBarPadding(): Boolean {
        return false
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_splash
    }

    override fun isStatusBarDarkText(): Boolean {
        return false
    }

    override fun isSwipeEnabled(): Boolean {
        return false
    }
}
