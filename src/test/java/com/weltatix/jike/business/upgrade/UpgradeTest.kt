/*
 * Drives the app's upgrade flow against the test server: offer() publishes a release and its apk
 * bytes, a network shadow picks Wi-Fi or mobile data, and a screen runs the check. Robolectric
 * only records started services, so each test takes the recorded UpgradeService intent and creates
 * and starts the service itself. It then watches the apk file, the notification with id 1001 and
 * the intents that follow. The @After hook clears the release because main screens started by
 * later tests check for updates as they open.
 */
package com.weltatix.jike.business.upgrade

import android.app.DownloadManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.weltatix.jike.apiserver.routes.ConfigRoutes
import com.weltatix.jike.apiserver.routes.LoginRoutes
import com.weltatix.jike.business.launch.ui.SplashActivity
import com.weltatix.jike.business.main.ui.MainActivity
import com.weltatix.jike.business.login.ui.PreLoginActivity
import com.weltatix.jike.testing.AppTest
import com.weltatix.jike.upgrade.UpgradeManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest

/** The upgrade check, the download by UpgradeService and the hand-over to the installer. */
@Config(qualifiers = "w360dp-h640dp")
class UpgradeTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /** The server offers [apk] as a newer release; its md5 is what the app checks the download with. */
    private fun offer(apk: String, md5: String = BigInteger(1, MessageDigest.getInstance("MD5").digest(apk.toByteArray())).toString(16).padStart(32, '0')) {
        // The default md5 is computed from the same bytes the server will serve. padStart keeps
        // leading zeros: a digest whose first byte is 0x0f prints as 31 hex digits without it and
        // as 32 with it.
        LoginRoutes.of(server.state).apk = apk
        // The version is set high so the check sees a newer release, and downloadUrl points at the
        // route that serves the bytes set on the line before.
        ConfigRoutes.of(server.state).release = mapOf("availableVersion" to "999.0.0",
                "downloadUrl" to "${server.url}/upgrade/apk", "md5" to md5, "releaseNotes" to "fixes")
    }

    private fun onWifi() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Makes the active network a connected Wi-Fi one; the third test later swaps it for a
        // TYPE_MOBILE network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
    }

    /** The system's package installer, as a device has it, allowed to install for this app. */
    private fun installerPresent() {
        val pm = shadowOf(app.packageManager)
        val installer = ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart")
        // The install intent needs an exported activity that matches ACTION_VIEW with the apk MIME
        // type and a content: URI; without one it would resolve to nothing.
        pm.addActivityIfNotPresent(installer).exported = true
        pm.addIntentFilterForActivity(installer, IntentFilter(Intent.ACTION_VIEW, "application/vnd.android.package-archive")
                .apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("content") })
        pm.setCanRequestPackageInstalls(true)
    }

    /** The upgrade check on Wi-Fi starts UpgradeService; it is run as the system would. */
    private fun checkAndDownload(): UpgradeService {
        val activity = Robolectric.buildActivity(PreLoginActivity::class.java).setup().get()
        // Both handlers are empty, so neither a result nor an error breaks the subscription; the
        // test looks only at the service the check starts.
        UpgradeManager.checkUpdate(activity, false).subscribe({}, {})
        var intent: Intent? = null
        waitFor { intent = shadowOf(app).nextStartedService; intent != null }
        assertEquals(UpgradeService::class.java.name, intent!!.component!!.className)
        // Robolectric only queues the start request, so the service is created here and given one
        // start command with flags 0 and startId 1, then returned for the caller to inspect.
        return Robolectric.buildService(UpgradeService::class.java, intent).create().startCommand(0, 1).get()
    }

    @Test
    fun aNewReleaseIsDownloadedFromTheServerAndHandedToTheInstaller() {
        offer("apk bytes of 999.0.0")
        onWifi()
        checkAndDownload()
        // The loop ends once the path UpgradeManager reports holds the whole body that offer()
        // served.
        waitFor { File(UpgradeManager.getApkPath()).let { it.exists() && it.readText() == "apk bytes of 999.0.0" } }
        // the user is told, and tapping the notice installs the apk
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        waitFor { shadowOf(manager).getNotification(1001) != null }
        // The notice's PendingIntent is not fired; its saved intent goes straight to
        // UpgradeReceiver, as the system would deliver it on a tap.
        val tap = shadowOf(shadowOf(manager).getNotification(1001).contentIntent).savedIntent
        installerPresent()
        UpgradeReceiver().onReceive(app, tap)
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
    }

    @Test
    fun aDownloadThatFailsItsMd5IsNotOffered() {
        // The md5 is given instead of computed from the served bytes, so it does not describe the
        // download.
        offer("apk bytes", md5 = "0".repeat(32))
        onWifi()
        val service = checkAndDownload()
        // Once the service has stopped itself its work is over, and by then no notice with id 1001
        // may exist.
        waitFor { shadowOf(service).isStoppedBySelf }
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertEquals(null, shadowOf(manager).getNotification(1001))
    }

    /** The server offers no release to the tests after (a main screen checks as it starts). */
    @After
    fun offerNothing() {
        ConfigRoutes.of(server.state).release = null
    }

    /** A logged-in start, from the launcher to the main screen. */
    private fun startMain(): ActivityController<*> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor { splash.isFinishing }
        // MainActivity starts from the intent the splash queued, so it gets whatever extras the
        // launch path put there.
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
    }

    /**
     * Drains Robolectric's queue of started services and drops any that are not UpgradeService. It
     * returns null once the queue is empty, so every call also consumes what it skipped.
     */
    private fun startedUpgradeService() = generateSequence { shadowOf(app).nextStartedService }
            .firstOrNull { it.component?.className == UpgradeService::class.java.name }

    @Test
    fun theMainScreenDownloadsANewReleaseOnWifiOrAsksForAForcedOne() {
        loginAs()
        // on Wi-Fi: UpgradeService downloads it, and its notice offers the install
        offer("apk of 999.0.0 at start")
        onWifi()
        val first = startMain()
        var intent: Intent? = null
        waitFor { intent = startedUpgradeService(); intent != null }
        // The first main screen is closed before the forced case opens a fresh one.
        first.pause().stop().destroy()
        Robolectric.buildService(UpgradeService::class.java, intent).create().startCommand(0, 1)
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        waitFor { shadowOf(manager).getNotification(1001) != null }
        // on mobile data a forced release is not downloaded: a dialog that can't be dismissed asks for
        // it, and its download, confirmed once more for mobile data, goes to the system's downloads
        offer("apk of a forced 999.0.0")
        // Adding a pair to the map builds a new map that holds the release offered just above plus
        // forceUpdate.
        ConfigRoutes.of(server.state).release = ConfigRoutes.of(server.state).release!! + ("forceUpdate" to true)
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
        val main = startMain()
        waitFor { ShadowDialog.getLatestDialog()?.let { "新版本 999.0.0 可以更新了" in shownTexts(it.window!!.decorView) } == true }
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable)
        // On mobile data the forced release must not start UpgradeService, so the drained queue
        // has to come up empty.
        assertNull(startedUpgradeService())
        val ask = ShadowDialog.getLatestDialog()
        touch(ask.findViewById(android.R.id.button1))
        // button1 is the dialog's positive button. The next dialog is the mobile-data
        // confirmation, recognised only by not being the asking one.
        waitFor { ShadowDialog.getLatestDialog() !== ask }
        touch(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1))
        // The confirmed download is enqueued with the system DownloadManager exactly once.
        assertEquals(1, shadowOf(app.getSystemService(DownloadManager::class.java)).requestCount)
        main.pause().stop().destroy()
    }
}
