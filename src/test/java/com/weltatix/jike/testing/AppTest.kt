/*
 * Gives app-level tests a running app against the shared API server replacement, plus helpers that
 * act like a user: log in, wait, read texts, touch, open and close screens, and follow web links.
 * The server starts before Robolectric creates RgApp. Before each test the process-wide guards are
 * reset by reflection. After each test screens are destroyed, sockets closed and the user logged
 * out, so each test starts like a new process. Helpers never block the main thread; they run its
 * looper with waitFor while answers arrive from other threads.
 */
package com.weltatix.jike.testing

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.weltatix.jike.apiserver.ApiServer
import com.weltatix.jike.apiserver.ServerState
import com.weltatix.jike.business.chat.message.ChatSender
import com.weltatix.jike.business.location.room.RgLocationDatabase
import com.weltatix.jike.business.web.ui.WebActivity
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.route.RouteActivity
import com.weltatix.jike.global.DcConfigManager
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.model.api.AccountApi
import com.weltatix.jike.network.dns.OkDns
import com.weltatix.jike.network.token.TokenRefresher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Base of tests that run the app (RgApp from the manifest) against the API server replacement:
 * the server starts, and `jellow.server` points at it, before RgApp initialises.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        /** Robolectric runs this inside the sandbox, before it creates the Application. */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Calling shared() here makes the server exist before RgApp initialises and reads
            // jellow.server.
            ApiServer.shared()
        }

        /**
         * The app's process-wide guards live on between tests of one sandbox, but Robolectric drops the
         * main looper's posts at a test's end: each test starts with them as a new process has them.
         */
        @JvmStatic
        fun resetGuards() {
            // the token refresher's "just refreshed" flag, cleared by a post 5 s after a refresh
            (TokenRefresher::class.java.getDeclaredField("refreshing").apply { isAccessible = true }.get(null) as AtomicBoolean).set(false)
            // HTTP DNS, switched off for the process after one failed lookup
            OkDns::class.java.getDeclaredField("dnsEnabled").apply { isAccessible = true }.setBoolean(null, true)
            // the location database, opened in the data folder of the test that used it first
            RgLocationDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.let { (it.get(null) as RgLocationDatabase?)?.close(); it.set(null, null) }
            // the chat sender's lock and queue, left set by a send whose reply the looper dropped
            ChatSender::class.java.getDeclaredField("sending").apply { isAccessible = true }.setBoolean(ChatSender, false)
            (ChatSender::class.java.getDeclaredField("pendingQueue").apply { isAccessible = true }.get(ChatSender) as MutableCollection<*>).clear()
        }
    }

    /**
     * Always the one shared server, so data added by one test stays visible to later tests.
     */
    val server: ApiServer get() = ApiServer.shared()

    /**
     * A user with a phone and password in the server's state, logged in through the app's own
     * login (AccountApi → TokenStore, UserManager): later requests carry its token.
     */
    fun loginAs(screenName: String = "tester", phone: String = "1380000" + (1000..9999).random()): ServerState.User {
        // The phone is four random digits on a fixed prefix, 11 digits in all, which keeps
        // repeated calls on the shared server from reusing a number in most runs.
        val user = server.state.addUser(screenName, "+86", phone, "secret1")
        // answers arrive on the main thread: wait by running it, not by blocking it
        var failure: Throwable? = null
        // A login error is kept and rethrown from inside waitFor, on the test's thread, as an
        // AssertionError with the cause.
        AccountApi.loginWithPhoneAndPassword("+86", phone, "secret1").subscribe({}, { failure = it })
        waitFor {
            failure?.let { throw AssertionError("login failed", it) }
            // Success is judged by UserManager holding the new user, not by anything the
            // Observable emits.
            UserManager.getInstance().user?.username == user.username
        }
        return user
    }

    /** Runs the main looper until [condition] holds (network answers arrive on other threads). */
    fun waitFor(millis: Long = 10_000, condition: () -> Boolean) {
        // The time limit counts real time, while each round also advances the looper's clock by 16
        // ms. The condition is checked only after at least one idle.
        val end = System.currentTimeMillis() + millis
        while (true) {
            // lets a frame's time pass, so delayed posts and layout passes run too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(10)
        }
    }

    /** The text of every shown TextView under [view], in layout order. */
    fun shownTexts(view: View): List<String> = when {
        // A hidden view hides its whole subtree, and blank texts are dropped. Children are visited
        // in index order, so texts come out depth-first.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Touches [view] as a finger does: a down and an up at its centre, sent to its window. Fails when
     * the view isn't shown or has no size within 3 s, or its centre lies outside its window.
     */
    fun touch(view: View) {
        // a control may show once its screen has loaded what it shows
        runCatching { waitFor(3000) { view.isShown && view.width > 0 && view.height > 0 } }
        // The wait's timeout was swallowed so that these asserts can say which condition failed.
        assertTrue("not shown: $view", view.isShown)
        assertTrue("no size: $view", view.width > 0 && view.height > 0)
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        // The centre in window coordinates: a 50 × 40 view at (100, 200) is touched at (125, 220).
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val root = view.rootView
        assertTrue("outside its window at ($x, $y): $view", x >= 0 && y >= 0 && x < root.width && y < root.height)
        // Both events share this down time, as the down and up of one real gesture do.
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, x, y, 0)
            root.dispatchTouchEvent(event)
            event.recycle()
        }
        // Runs what the tap posted, such as click handling, before returning.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The screens open as on a phone, the front one last. */
    val screens = ArrayList<ActivityController<out Activity>>()

    /** Opens the screen that [intent] starts in front: the screen it covers is paused and then stopped. */
    fun open(intent: Intent): Activity {
        // The screen type comes from the intent's explicit component, so an intent without one
        // fails here.
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val covered = screens.lastOrNull()
        // The covered screen is paused before the new one is created and stopped after it has
        // resumed, the order Android uses.
        covered?.pause()
        val screen = Robolectric.buildActivity(type, intent).setup()
        screens += screen
        covered?.stop()
        return screen.get()
    }

    /** Opens the screen that the front screen started last. */
    fun openStarted(): Activity = open(shadowOf(screens.last().get()).nextStartedActivity ?: throw AssertionError("no screen started"))

    /** The back key: the front screen goes back and, once it finishes, the one under it comes back. */
    fun back() {
        val front = screens.last()
        front.get().onBackPressed()
        // a screen may finish once its closing animation ends
        runCatching { waitFor(1000) { front.get().isFinishing } }
        // If the screen did not finish, nothing changes. Otherwise it is paused and removed, the
        // one below is restarted and resumed, and only then is the front stopped and destroyed.
        if (front.get().isFinishing) {
            front.pause()
            screens.removeAt(screens.size - 1)
            screens.lastOrNull()?.restart()?.resume()
            front.stop().destroy()
        }
    }

    @After
    fun closeOpenScreens() {
        // Closes the front screen first. Failures are ignored, for screens a test has already
        // closed.
        screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        screens.clear()
    }

    /** The app's process ends with its test: its sockets close, so no later test's push reaches it. */
    @After
    fun closeSockets() {
        // Any failure is ignored, for tests that never connected.
        runCatching { ServiceHub.websocketService.disconnect() }
    }

    /** [this] view and all below it. */
    fun View.tree(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).tree() } } ?: emptyList())

    /**
     * The row on screen (the view that takes its taps) that shows [text] under [root], once it is
     * there; [eachLook] runs before each look (e.g. draws the screen).
     */
    fun rowOf(root: View, text: String, eachLook: () -> Unit = {}): View {
        var label: View? = null
        waitFor {
            eachLook()
            // The label must be shown and start within the root's width, which leaves out copies
            // on off-screen pages. The tree is searched again on each look.
            label = root.tree().firstOrNull { it is TextView && it.text.toString() == text && it.isShown && IntArray(2).also(it::getLocationInWindow)[0] in 0 until root.rootView.width }
            label != null
        }
        // Walks from the label up through its parents to the first view with a click listener, the
        // label itself included. first throws if none has one.
        return generateSequence(label) { it.parent as? View }.first { it.hasOnClickListeners() }
    }

    /** Taps the item that shows [text] in the dialog shown last (e.g. a card's menu), once it is there. */
    fun tapInDialog(text: String) {
        var item: View? = null
        // Unlike rowOf, the item need not be shown. The latest dialog is looked up again each
        // round.
        waitFor { item = ShadowDialog.getLatestDialog()?.window?.decorView?.tree()?.firstOrNull { it is TextView && it.text.toString() == text }; item != null }
        generateSequence(item) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
    }

    /**
     * The address of the page that [tap] opens in the web screen (a logged-in user's through the
     * router's "web" page), tapped once the start's config patch has pointed the config's page
     * addresses at the server.
     */
    fun webPageOpenedBy(tap: () -> Unit): String {
        // The agreement address is used as the sign that the config patch has landed.
        waitFor { DcConfigManager.getManifest().base.pageUrls.appAgreement.startsWith(server.url) }
        tap()
        var intent: Intent? = null
        // nextStartedActivity removes each intent it returns, so intents that match neither case
        // are discarded while waiting.
        waitFor { intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; intent?.data?.host == "page.jk" || intent?.component?.className == WebActivity::class.java.name }
        // An intent with no data already targets the web screen. A page.jk link is first run
        // through RouteActivity, which starts the web screen.
        val web = if (intent!!.data == null) intent!! else shadowOf(Robolectric.buildActivity(RouteActivity::class.java, intent).setup().get()).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component?.className)
        return web.getStringExtra("url")!!
    }

    /**
     * Applies resetGuards before every test of every subclass.
     */
    @Before
    fun resetProcessGuards() = resetGuards()

    /** The logged-in user lives on in UserManager's memory between tests of one sandbox. */
    @After
    fun logOut() {
        UserManager.getInstance().clear()
    }
}
