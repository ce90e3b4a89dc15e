package com.weltatix.jike.business.debug

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.widget.ImageView
import android.widget.Spinner
import androidx.appcompat.widget.SearchView
import com.weltatix.jike.core.route.RouteActivity
import com.weltatix.jike.watcher.module.DebugMainActivity
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.weltatix.jike.business.debug.ui.DebugActivity
import com.weltatix.jike.business.debug.ui.DiagnoseActivity
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.data.server.meta.configs.ApiEnv
import com.weltatix.jike.data.server.meta.configs.ApiHost
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.testing.AppTest
import io.belvinor.jellow.R
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.watcher.FloatBoardService
import com.weltatix.jike.watcher.module.http.HttpCaptureDetailActivity
import com.weltatix.jike.watcher.module.http.HttpCaptureInterceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.android.controller.ServiceController

/** The debug screens as the app opens them. */
@Config(qualifiers = "w360dp-h640dp")
class DebugScreensTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun <T : Activity> open(clazz: Class<T>): T {
        Navigator.openActivity(app, clazz)
        return Robolectric.buildActivity(clazz, shadowOf(app).nextStartedActivity).setup().get()
    }

    @Test
    fun debugScreenOffersTheStoredEnvironmentsAndSwitches() {
        loginAs()
        ServiceHub.storeService.put("beta_user", true)
        ServiceHub.storeService.put("env_list", ApiEnv().apply { hosts.add(ApiHost().apply { name = "staging" }) })
        val debug = open(DebugActivity::class.java)
        touch(debug.findViewById(R.id.layEnv))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(listOf("prod", "staging"), (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() })
        shadowOf(dialog.listView).performItemClick(1)
        assertEquals("staging", ServiceHub.storeService.get("env", String::class.java))
    }

    /** The store outlives a test: back to a production, non-beta app for the tests after. */
    @After
    fun resetStore() {
        ServiceHub.storeService.put("env", "prod")
        ServiceHub.storeService.put("beta_user", false)
        ServiceHub.storeService.put("rgwatcher_show_network_monitor", false)
    }

    @Test
    fun debugScreenIsRefusedToOrdinaryUsers() {
        loginAs()
        ServiceHub.storeService.put("beta_user", false)
        assertTrue(open(DebugActivity::class.java).isFinishing)
    }

    @Test
    fun diagnosisAsksTheReplacementForTheIpAndTheDns() {
        loginAs()
        server.state.locked { dnsRecords["app.service.example"] = listOf("127.0.0.1") }
        val diagnose = open(DiagnoseActivity::class.java)
        val log = diagnose.findViewById<TextView>(R.id.tv_content)
        waitFor { log.text.contains("Dnspod 结果") && log.text.contains("Ping: [ 127.0.0.1 ]") }
        assertTrue(log.text.toString(), log.text.startsWith("开始诊断"))
        assertTrue(log.text.toString(), log.text.contains("localIp: 127.0.0.1"))
    }

    /** The float board the monitor switch shows when the app comes to the front, as the service builds it. */
    private fun floatBoard(): ServiceController<FloatBoardService> {
        ServiceHub.storeService.put("rgwatcher_show_network_monitor", true)
        Robolectric.buildActivity(Activity::class.java).setup()
        val start = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == FloatBoardService::class.java.name }
        // the board counts frames from one to the next: frames come as the clock moves, not at once
        ShadowChoreographer.setPaused(true)
        return Robolectric.buildService(FloatBoardService::class.java, start).create().startCommand(0, 1)
    }

    /** The float board's window content, as the service built it. */
    private fun boardView(board: ServiceController<FloatBoardService>): ViewGroup =
            FloatBoardService::class.java.getDeclaredField("boardView").apply { isAccessible = true }.get(board.get()) as ViewGroup

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // the board's overlay window draws, so its pages settle and take taps
    fun floatBoardListsTheCapturedRequestsAndOpensTheirDetail() {
        loginAs()
        ShadowSettings.setCanDrawOverlays(true)
        // a call through the app's capture interceptor, as beta builds add it to their clients
        val client = OkHttpClient.Builder().addInterceptor(HttpCaptureInterceptor.instance).build()
        Thread { client.newCall(Request.Builder().url("${server.url}/1.0/captured/path").build()).execute().close() }.apply { start(); join() }
        val board = floatBoard()
        val boardView = boardView(board)
        // the page of requests shows what the capture table holds
        waitFor { (boardView.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount ?: 0) > 0 }
        val list = boardView.findViewById<RecyclerView>(R.id.recyclerView)
        // its rows lay out at the board's next frame
        val item = rowOf(list, "[GET] /1.0/captured/path")
        assertTrue(item.parent === list)
        assertEquals("404", item.findViewById<TextView>(R.id.jwatcher_tv_code).text.toString())
        touch(item)
        val detail = Robolectric.buildActivity(HttpCaptureDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val content = detail.findViewById<TextView>(R.id.tv_content).text.toString()
        assertTrue(content, content.startsWith("URL: ${server.url}/1.0/captured/path\nMethod: GET\nStatus: 404"))
        assertTrue(content, content.contains("curl -X GET"))
        // the clear button empties the page of requests
        touch(boardView.findViewById(R.id.iv_clear))
        waitFor { list.adapter!!.itemCount == 0 }
        board.destroy()
    }

    /** Whether [view] reads on what lies under it: drawn with its window, its frame holds both light and dark. */
    private fun readsOnItsBar(view: View): Boolean {
        val root = view.rootView
        // the screen lays out at its first frame
        waitFor { root.width > 0 && view.width > 0 }
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val levels = (at[0] until at[0] + view.width).flatMap { x ->
            (at[1] until at[1] + view.height).map { y -> picture.getPixel(x, y).let { (Color.red(it) + Color.green(it) + Color.blue(it)) / 3 } }
        }
        return levels.max() - levels.min() > 100
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theDebugScreensBarActionsReadOnTheirBars() {
        loginAs()
        ServiceHub.storeService.put("beta_user", true)
        ShadowSettings.setCanDrawOverlays(true)
        val board = floatBoard()
        val boardView = boardView(board)
        // the float board's debug icon: its address opens the debug screen, whose Jenkins reads on the bar
        touch(boardView.findViewById(R.id.iv_debug))
        open(Intent(shadowOf(app).nextStartedActivity).setClass(app, RouteActivity::class.java))
        val debug = openStarted() as DebugActivity
        val jenkins = debug.findViewById<TextView>(R.id.tvToolbarAction)
        assertEquals("Jenkins", jenkins.text.toString())
        assertTrue(readsOnItsBar(jenkins))
        // the float board's zoom icon: the debug main screen's search icon reads on its bar
        touch(boardView.findViewById(R.id.iv_zoom))
        val main = openStarted() as DebugMainActivity
        var search: View? = null
        waitFor { search = main.window.decorView.tree().filterIsInstance<SearchView>().firstOrNull()?.tree()?.firstOrNull { it is ImageView && it.isShown }; search != null }
        assertTrue(readsOnItsBar(search!!))
        board.destroy()
        // the diagnosis screen's 去反馈
        assertTrue(readsOnItsBar(open(DiagnoseActivity::class.java).findViewById<TextView>(R.id.tvToolbarAction).also { assertEquals("去反馈", it.text.toString()) }))
    }

    @Test
    fun floatBoardWithoutOverlayPermissionSendsToTheSettingsAndTurnsTheMonitorOff() {
        loginAs()
        ShadowSettings.setCanDrawOverlays(false)
        val board = floatBoard()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)
        assertTrue(shadowOf(board.get()).isStoppedBySelf)
        assertFalse(ServiceHub.storeService.getOrDefault("rgwatcher_show_network_monitor", true))
    }

    @Test
    fun captureDetailWithoutACaptureCloses() {
        assertTrue(Robolectric.buildActivity(HttpCaptureDetailActivity::class.java, Intent()).setup().get().isFinishing)
    }

    // leaving the official topics only, while in a topic that is not official: the scan goes through my topics once and ends
    @Test
    fun leavingOnlyTheOfficialTopicsEndsItsScan() {
        val me = loginAs()
        ServiceHub.storeService.put("beta_user", true)
        val topic = server.state.addTopic("plain topic").also { server.state.locked { it.subscribers += me.username } }
        val debug = open(DebugActivity::class.java)
        debug.findViewById<Spinner>(R.id.spinnerAction).setSelection(1)
        val button = debug.findViewById<View>(R.id.btnTopicAction)
        waitFor { button.width > 0 }
        button.requestRectangleOnScreen(Rect(0, 0, button.width, button.height), true)
        touch(debug.findViewById(R.id.cbOnlyOfficial))
        touch(button)
        tapInDialog(app.getString(R.string.ok))
        // a page was scanned, and the scan's end gave the controls back
        waitFor { "handledCount: 0" in debug.findViewById<TextView>(R.id.tvSubscribeTopicsOutput).text && button.isEnabled }
        assertTrue(me.username in topic.subscribers)
    }
}
