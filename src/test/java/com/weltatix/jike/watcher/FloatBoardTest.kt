/*
 * Turns on the network-monitor switch and brings an activity to the front. It then checks that the
 * app starts FloatBoardService, whose overlay board has a zoom icon that opens DebugMainActivity
 * in a new task. The switch lives in ServiceHub.storeService under
 * "rgwatcher_show_network_monitor", so it is turned off after every test and cannot carry into
 * others. The service intent is picked from the started services and handed to Robolectric, which
 * creates and starts the service. Its board view is then read by reflection from the field
 * boardView.
 */
package com.weltatix.jike.watcher

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.testing.AppTest
import com.weltatix.jike.watcher.module.DebugMainActivity
import io.belvinor.jellow.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowSettings

/** The float board the monitor switch shows as the app comes to the front. */
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)  // the board's overlay window draws and takes taps
class FloatBoardTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun monitorOff() {
        ServiceHub.storeService.put("rgwatcher_show_network_monitor", false)
    }

    @Test
    fun theZoomIconOpensTheDebugMainScreen() {
        loginAs()
        // The board is an overlay window, so the permission to draw overlays is granted first.
        ShadowSettings.setCanDrawOverlays(true)
        ServiceHub.storeService.put("rgwatcher_show_network_monitor", true)
        val front = Robolectric.buildActivity(Activity::class.java).setup()
        // Each nextStartedService call pops one intent, so the sequence skips other services until
        // the first one naming FloatBoardService; first() throws if the queue runs out without
        // one.
        val start = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == FloatBoardService::class.java.name }
        ShadowChoreographer.setPaused(true)
        val board = Robolectric.buildService(FloatBoardService::class.java, start).create().startCommand(0, 1)
        val boardView = FloatBoardService::class.java.getDeclaredField("boardView").apply { isAccessible = true }.get(board.get()) as ViewGroup
        val zoom = boardView.findViewById<android.view.View>(R.id.iv_zoom)
        waitFor { zoom.width > 0 }  // the board's window is laid out as frames come
        touch(zoom)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(DebugMainActivity::class.java.name, opened.component?.className)
        // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK; masking the
        // flags checks just that bit.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        val debug = Robolectric.buildActivity(DebugMainActivity::class.java, opened).setup()
        assertFalse(debug.get().isFinishing)
        debug.pause().stop().destroy()
        board.destroy()
        front.pause().stop().destroy()
    }
}
