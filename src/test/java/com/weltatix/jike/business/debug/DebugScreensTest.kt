package com.weltatix.jike.business.debug

import android.app.Activity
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The debug screens as the app opens them. */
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
        debug.findViewById<android.view.View>(R.id.layEnv).performClick()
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
}
