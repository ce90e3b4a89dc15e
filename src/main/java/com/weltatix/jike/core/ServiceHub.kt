package com.weltatix.jike.core

import android.app.Application
import androidx.core.util.Pair
import com.weltatix.jike.core.contract.Cache2
import com.weltatix.jike.core.contract.Component
import com.weltatix.jike.core.contract.ContextProvider
import com.weltatix.jike.core.contract.ErrorReporter
import com.weltatix.jike.core.contract.Focusable
import com.weltatix.jike.core.contract.KeyValueStore
import com.weltatix.jike.core.contract.LocationProvider
import com.weltatix.jike.core.contract.PermissionRequester
import com.weltatix.jike.core.contract.Scheduler
import com.weltatix.jike.core.contract.Settings2
import com.weltatix.jike.core.contract.SocketConnection
import com.weltatix.jike.core.contract.Switchable
import com.weltatix.jike.core.contract.TrackStore
import com.weltatix.jike.core.contract.Tracker
import com.weltatix.jike.core.contract.UriRouter

/**
 * Global lookup of app components by fixed string keys; registered ones win, otherwise the
 * registry's built-in default is used.
 */
object ServiceHub {

    @JvmStatic
    lateinit var application: Application
    @JvmStatic
    val services: MutableMap<String, Pair<String, String>> = HashMap()
    private val serviceRegistry = ServiceRegistry()
    /**
     * Not set anywhere here; whoever performs setup is expected to flip it.
     */
    var initialized: Boolean = false

    @JvmStatic
    val routeService: UriRouter
        get() = getService("route")

    @JvmStatic
    val storeService: TrackStore
        get() = getService("store")

    @JvmStatic
    val patchService: KeyValueStore
        get() = getService("patch")

    @JvmStatic
    val cacheService: Cache2
        get() = getService("cache")

    @JvmStatic
    val statService: Tracker
        get() = getService("stat")

    @JvmStatic
    val accountService: Switchable
        get() = getService("account")

    @JvmStatic
    val locationService: LocationProvider
        get() = getService("location")

    @JvmStatic
    val condomService: ContextProvider
        get() = getService("condom")

    @JvmStatic
    val permissionService: PermissionRequester
        get() = getService("permission")

    @JvmStatic
    val audioService: Focusable
        get() = getService("audio")

    @JvmStatic
    val crashService: ErrorReporter
        get() = getService("crash")

    @JvmStatic
    val handlerService: Scheduler
        get() = getService("handler")

    @JvmStatic
    val networkService: Settings2
        get() = getService("network")

    @JvmStatic
    val websocketService: SocketConnection
        get() = getService("websocket")

    /**
     * Registering under an existing name replaces the earlier service; later getter calls see the
     * new one.
     */
    fun registerService(name: String, service: Component) {
        serviceRegistry.putService(name, service)
    }

    /**
     * The cast to T is unchecked, so a service registered under a key with a type other than its
     * getter's throws ClassCastException at the call site.
     */
    private fun <T : Component> getService(serviceName: String): T {
        return serviceRegistry.getService(serviceName)
    }
}
