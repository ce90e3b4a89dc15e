/*
 * Runs the app's one-time startup, in the main process only. start checks the process, marks
 * ServiceHub ready and installs activity tracking, then runs the caller's beforeInit hook, the
 * core setup and the afterInit hook in that order. The core setup gives ServiceHub the application
 * and its named services before the crash and stats calls that read from it. It then wires
 * logging, crash and stats reporting, network tools, broadcast receivers and night mode. The two
 * receiver fields are the only state kept between start and stop. Nested helpers send log lines to
 * a local database, report location changes and filter Rx errors.
 */
package com.weltatix.jike.global

import android.app.Application
import android.app.DownloadManager
import android.content.IntentFilter
import com.weltatix.jike.business.personalupdate.create.SendingPostManager
import com.weltatix.jike.business.network.HeaderInterceptor
import com.weltatix.jike.business.unread.MeEntryRepository
import com.weltatix.jike.business.upgrade.UpgradeReceiver
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.activity.ActivityTracker
import com.weltatix.jike.core.contract.LocationProvider
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.night.NightHelper
import com.weltatix.jike.core.util.GlobalBroadcastUtil
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.global.initializer.ConverterRegistry
import com.weltatix.jike.global.initializer.MmkvInitializer
import com.weltatix.jike.global.initializer.NetworkInitializer
import com.weltatix.jike.global.initializer.StrictModeConfig
import com.weltatix.jike.global.initializer.UncaughtHandler
import com.weltatix.jike.global.router.AccountModule
import com.weltatix.jike.global.router.CacheBridge
import com.weltatix.jike.global.router.CondomBridge
import com.weltatix.jike.global.router.CrashlyticsModule
import com.weltatix.jike.global.router.MainThreadScheduler
import com.weltatix.jike.global.router.ModuleGroup
import com.weltatix.jike.global.router.NetworkBridge
import com.weltatix.jike.global.router.PageRouter
import com.weltatix.jike.global.router.PermissionBridge
import com.weltatix.jike.global.router.PreferenceBridge
import com.weltatix.jike.helper.InstallSource
import com.weltatix.jike.location.LocationManager
import com.weltatix.jike.model.api.LocationApi
import com.weltatix.jike.network.NetworkStateReceiver
import com.weltatix.jike.network.ex.HttpException
import com.weltatix.jike.video.AudioFocusVolumeController
import com.weltatix.jike.watcher.global.room.RgWatcherDatabase
import com.weltatix.jike.watcher.global.room.domain.LogEntity
import com.weltatix.jike.websocket.WSService
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import java.net.SocketTimeoutException

/**
 * beforeInit and afterInit default to no-ops; RgApp passes neither.
 */
class AppInitializer(
    private val application: Application,
    private val beforeInit: () -> Unit = {},
    private val afterInit: () -> Unit = {}
) {

    // Set by start and read by stop, so receivers are unregistered only in the process that set
    // them up.
    private var initialized = false
    // Non-null while registered; registerReceivers checks these to avoid registering twice, and
    // unregisterReceivers clears them.
    private var wifiReceiver: NetworkStateReceiver? = null
    private var upgradeReceiver: UpgradeReceiver? = null

    fun start() {
        // 只有主进程才初始化 app
        initialized = this.isMainProcess()
        // Other processes of the app return here with nothing set up; initialized stays false, so
        // stop does nothing there either.
        if (initialized.not()) {
            return
        }

        // 必须最先调用
        ServiceHub.initialized = true
        // AppLifecycleCallbacks.init later adds itself to ActivityTracker.instance, so tracking is
        // installed before the core setup runs.
        ActivityTracker.install(application)

        // 核心之前
        beforeInit()
        // 初始化核心
        initCore()
        // 核心之后
        afterInit()
    }

    fun stop() {
        if (initialized) {
            unregisterReceivers()
        }
    }

    private fun initCore() {
        // 1. 先设置 App 实例
        ServiceHub.application = application
        val debug = SystemUtil.isDebuggable
        // When the app reports itself debuggable, startup ends here with an
        // IllegalAccessException, so every call below that takes debug only ever receives false.
        if (debug) {
            throw IllegalAccessException("app is hacked by user")
        }
        //开现strict模式
        StrictModeConfig.enable(debug)
        // mmkv初始化
        MmkvInitializer.initMmkv(application)
        // log 工具
        Logger.plantCallbackTree(debug, "RgLog", LogWriter::writeLog)
        // rx bus 框架
        EventBusHelper.init(application, debug)
        // Json 转换工具
        ConverterRegistry.init(871)
        // Rx 异常处理
        RxJavaPlugins.setErrorHandler(ErrorFilter)
        // 注册核心 service
        registerHandlers()
        InstallSource.recordInstallSource()
        // 本地崩溃上报
        ServiceHub.getCrashService().init(application)
        // 统计服务
        ServiceHub.statService.initialize(application)
        // 抓取崩溃异常
        UncaughtHandler.install()
        // 初始化网络相关工具
        NetworkInitializer.init(debug)
        // 注册网络广播
        registerReceivers()
        // 初始化夜间模式
        NightHelper.applyDefaultNightMode(NightHelper.isNightMode(application))
        //红点更新
        MeEntryRepository.register()
        //补发帖子
        SendingPostManager.restore()
        //其他的生命周期回调
        AppLifecycleCallbacks().init(application)
    }

    // Each service is stored under a string key. This runs before the crash service and stats
    // calls in initCore that read from ServiceHub.
    private fun registerHandlers() {
        ServiceHub.registerService("handler", MainThreadScheduler())

        ServiceHub.registerService("condom", CondomBridge())
        ServiceHub.registerService("store", PreferenceBridge())
        ServiceHub.registerService("cache", CacheBridge())
        ServiceHub.registerService("account", AccountModule())
        ServiceHub.registerService("network", NetworkBridge())
        ServiceHub.registerService("route", PageRouter())
        ServiceHub.registerService("permission", PermissionBridge())
        ServiceHub.registerService("audio", AudioFocusVolumeController())
        ServiceHub.registerService("location", LocationManager())
        ServiceHub.registerService("websocket", WSService(HeaderInterceptor.instance))

        // The crash key holds a ModuleGroup wrapping CrashlyticsModule, not the module itself.
        ServiceHub.registerService(
            "crash",
            ModuleGroup(CrashlyticsModule())
        )

        // Attached after all services are registered; each location change then schedules its own
        // report.
        ServiceHub.getLocationService().addListener(LocationListener())
    }

    // Each receiver is registered only while its field is null, so a second call while both are
    // held does nothing.
    private fun registerReceivers() {
        if (wifiReceiver == null) {
            val filter = IntentFilter()
            // Listens for both Wi-Fi connection-state and Wi-Fi enabled-state broadcasts.
            filter.addAction("android.net.wifi.STATE_CHANGE")
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED")

            val r = NetworkStateReceiver()
            GlobalBroadcastUtil.registerReceiver(application, r, filter)
            wifiReceiver = r
        }
        if (upgradeReceiver == null) {
            val filter = IntentFilter()
            // One receiver handles download completion plus the two app-specific upgrade actions.
            filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            filter.addAction("com.weltatix.jike.action.UPGRADE")
            filter.addAction("com.weltatix.jike.action.UPGRADE_IGNORE")

            val r = UpgradeReceiver()
            GlobalBroadcastUtil.registerReceiver(application, r, filter)
            upgradeReceiver =
                r
        }
    }

    // Each field is cleared after unregistering, so a later registerReceivers would register
    // afresh.
    private fun unregisterReceivers() {
        wifiReceiver?.let {
            GlobalBroadcastUtil.unregisterReceiver(application, it)
            wifiReceiver = null
        }
        upgradeReceiver?.let {
            GlobalBroadcastUtil.unregisterReceiver(application, it)
            upgradeReceiver = null
        }
    }

    private fun isMainProcess(): Boolean {
        // Compares the process name declared for the app with the running process; a secondary
        // process, whose name differs, gets false.
        return application.applicationInfo.processName == SystemUtil.getCurrentProcessName(application)
    }

    private object LogWriter {

        /**
         * Passes saveLog a lambda that builds a LogEntity. The throwable is kept only as its
         * toString text, and error stays null when t is null.
         */
        fun writeLog(priority: Int, tag: String?, message: String, t: Throwable?) {
            RgWatcherDatabase
                .instance
                .rxLogTable
                .saveLog {
                    val logEntity = LogEntity()
                    logEntity.let {
                        it.priority = priority
                        it.error = t?.toString()
                        it.message = message
                        it.tag = tag
                    }
                    logEntity
                }
        }
    }

    private class LocationListener : LocationProvider.LocationListener {
        override fun shouldNotify() = false

        override fun onLocationChanged(location: LocationProvider.Location) {
            // Each change posts its own report to LocationApi, 3000 ms later, through the handler
            // service, so several quick changes give several reports.
            ServiceHub.getHandlerService().postDelayed({
                LocationApi.reportLocation()
            }, 3000)
        }
    }

    private object ErrorFilter : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            handleError(t)
        }

        /**
         * Only the direct cause is checked. An error whose cause is HttpException or
         * SocketTimeoutException is dropped. One that is itself such an exception, without such a
         * cause, is still logged.
         */
        private fun handleError(e: Throwable) {
            // 正常出现网络中断错误, 不需要打印
            if (e.cause is HttpException || e.cause is SocketTimeoutException) {
                return
            }

            Logger.error(e)
        }
    }
}
