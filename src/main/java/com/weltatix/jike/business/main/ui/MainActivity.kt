/*
 * Runs the home screen: it puts MainFragment in the container, then starts a current-user load and
 * an upgrade check. A failed user load replaces this screen with the init error screen. Intent
 * extras reach the fragment twice. The whole extras bundle goes in as arguments, and the tab
 * extras are applied through onViewReady once the pager exists. Bus events are turned into
 * fragment calls or navigation: tab selection, reloads when the network returns, the media plugin,
 * dialogs and the upgrade prompt.
 */
package com.weltatix.jike.business.main.ui

import android.content.Intent
import com.weltatix.jike.business.media.session.MediaContextHolder
import com.weltatix.jike.business.media.ui.MediaPluginFragment
import com.weltatix.jike.business.personalupdate.nav.PersonalUpdateEvent
import com.weltatix.jike.business.personalupdate.nav.PersonalUpdateType
import com.weltatix.jike.business.upgrade.UpgradePlaceholder
import com.weltatix.jike.event.ResponseWrapper
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.AccountApi
import com.weltatix.jike.network.FlagHolder
import com.weltatix.jike.ui.activity.ViewCacheActivity
import com.weltatix.jike.upgrade.UpgradeManager
import io.belvinor.jellow.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The main screen: hosts MainFragment (its tabs: updates, post, me) and, once something plays,
 * the media plugin. On start it reloads the current user; when that load fails, the init error
 * screen takes over.
 */
class MainActivity : ViewCacheActivity() {

    /**
     * Set in setupContent before any bus event or intent is handled here, so the handlers below
     * use it without a check.
     */
    private lateinit var mainFragment: MainFragment

    override fun getLayoutResId() = R.layout.activity_main

    override fun getPageName() = "HOME"

    override fun isSwipeEnabled() = false

    override fun setupContent() {
        mainFragment = MainFragment()
        // The fragment gets the launching intent's full extras bundle, which is null when the
        // intent carried none.
        mainFragment.arguments = intent.extras
        // Tab extras can only be applied once the fragment has built its pager.
        mainFragment.onViewReady = { handleTabIntent(intent) }
        fragment = mainFragment
        supportFragmentManager.beginTransaction()
                .replace(R.id.lay_container, mainFragment)
                .commit()

        // A successful load is ignored here; only an error changes anything, and it leaves this
        // screen for the error screen. The subscription is bound to this activity's lifecycle
        // through bindLifecycle.
        AccountApi.fetchCurrentUser()
                .bindLifecycle(this)
                .subscribe({}, { openInitError() })

        // The empty error handler means a failed upgrade check has no effect on this screen.
        UpgradeManager.checkUpdate(this, false)
                .bindLifecycle(this)
                .subscribe({}, {})
    }

    private fun openInitError() {
        Navigator.openActivity(this, InitErrorLandActivity::class.java)
        // Finishing removes the main screen from the back stack, so only the error screen is left.
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleTabIntent(this.intent)
    }

    /** "tabName" (and "topicId") pick the tab; "has_unread_stories" reloads the me tab. */
    private fun handleTabIntent(intent: Intent) {
        // Without a "tabName" extra no tab is selected. "topicId" may be absent and is then passed
        // on as null.
        intent.getStringExtra("tabName")?.let {
            mainFragment.selectTab(it, intent.getStringExtra("topicId"))
        }
        // Runs for every intent, whether or not a tab was named.
        mainFragment.handleUnreadStoriesIntent(intent)
    }

    override fun onBackPressed() {
        // The current page may take the back press (close the drawer, scroll back to the top).
        if (mainFragment.isKeepAlive()) {
            // Returning here skips super.onBackPressed, so the activity is neither closed nor sent
            // back.
            return
        }
        super.onBackPressed()
    }

    /**
     * Shows the media plugin over the main screen the first time something is played. The plugin
     * joins the bus only as its view is made, after this event went out, so it is handed this one.
     */
    @Subscribe
    fun onEvent(holder: MediaContextHolder) {
        // Only the first MediaContextHolder adds the plugin. Once a fragment sits in the plugin
        // container, later events leave it alone here.
        if (supportFragmentManager.findFragmentById(R.id.lay_media_plugin) == null) {
            val plugin = MediaPluginFragment()
            supportFragmentManager.beginTransaction()
                    .replace(R.id.lay_media_plugin, plugin)
                    .commitNowAllowingStateLoss()
            // commitNowAllowingStateLoss runs the transaction at once, so the plugin's view exists
            // before this call. Allowing state loss lets the commit go through even after the
            // activity saved its state.
            plugin.onEvent(holder)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ResponseWrapper) {
        // Server response codes are turned into dialogs by DialogCodeHandler, on the main thread.
        DialogCodeHandler.handleDialogEvent(event)
    }

    /** A forced upgrade was downloaded while the app is in use. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UpgradePlaceholder) {
        UpgradeManager.showUpgradeDialog()
    }

    /** Reloads the visible pages when the network comes back. */
    @Subscribe
    fun onEvent(event: FlagHolder) {
        // An event with enabled false is ignored; only the change back to enabled reloads.
        if (event.enabled) {
            mainFragment.loadIfVisible()
        }
    }

    @Subscribe
    fun onEvent(event: PersonalUpdateEvent) {
        // NOTIFICATION and STORY leave this screen for another page, while POST stays here and
        // switches to the "tab_personal_update" tab with no topic.
        when (event.page) {
            PersonalUpdateType.NOTIFICATION -> Navigator.openMyNotifications(this)
            PersonalUpdateType.STORY -> Navigator.openCameraPage(this)
            PersonalUpdateType.POST -> mainFragment.selectTab("tab_personal_update", null)
        }
    }
}
