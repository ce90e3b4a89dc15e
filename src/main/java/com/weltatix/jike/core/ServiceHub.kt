/*
 * Global access point that hands out app-wide components by string key. Each typed property asks
 * the ServiceRegistry on every read. A component registered through registerService therefore
 * replaces the default for all later reads. The alias functions and properties only forward to
 * those typed properties. application is lateinit and must be assigned before anything reads it.
 */
package com.weltatix.jike.core

import android.app.Application
import androidx.core.util.Pair
import com.weltatix.jike.core.contract.Cache
import com.weltatix.jike.core.contract.Component
import com.weltatix.jike.core.contract.ContextProvider
import com.weltatix.jike.core.contract.ErrorReporter
import com.weltatix.jike.core.contract.Focusable
import com.weltatix.jike.core.contract.KeyValueStore
import com.weltatix.jike.core.contract.LocationProvider
import com.weltatix.jike.core.contract.PermissionRequester
import com.weltatix.jike.core.contract.Scheduler
import com.weltatix.jike.core.contract.NetworkState
import com.weltatix.jike.core.contract.SocketConnection
import com.weltatix.jike.core.contract.Switchable
import com.weltatix.jike.core.contract.TrackStore
import com.weltatix.jike.core.contract.Tracker
import com.weltatix.jike.core.contract.UriRouter

object ServiceHub {

    /**
     * The JvmName renames the Java getter to applicationValue so it does not clash with the
     * getApplication() function below; the other renamed getters avoid clashes with their
     * get-prefixed aliases in the same way.
     */
    @JvmStatic
    @get:JvmName("applicationValue")
    lateinit var application: Application
    @JvmStatic
    val services: MutableMap<String, Pair<String, String>> = HashMap()
    private val serviceRegistry = ServiceRegistry()
    var initialized: Boolean = false

    /**
     * The lookup is an unchecked generic cast, so a component registered under "route" that is not
     * a UriRouter fails with a ClassCastException here.
     */
    @JvmStatic
    val routeService: UriRouter
        get() = getService("route")

    @JvmStatic
    @get:JvmName("storeServiceValue")
    val storeService: TrackStore
        get() = getService("store")

    @JvmStatic
    val patchService: KeyValueStore
        get() = getService("patch")

    @JvmStatic
    @get:JvmName("cacheServiceValue")
    val cacheService: Cache
        get() = getService("cache")

    @JvmStatic
    @get:JvmName("statServiceValue")
    val statService: Tracker
        get() = getService("stat")

    @JvmStatic
    @get:JvmName("accountServiceValue")
    val accountService: Switchable
        get() = getService("account")

    @JvmStatic
    @get:JvmName("locationServiceValue")
    val locationService: LocationProvider
        get() = getService("location")

    @JvmStatic
    val condomService: ContextProvider
        get() = getService("condom")

    @JvmStatic
    @get:JvmName("permissionServiceValue")
    val permissionService: PermissionRequester
        get() = getService("permission")

    @JvmStatic
    @get:JvmName("audioServiceValue")
    val audioService: Focusable
        get() = getService("audio")

    @JvmStatic
    @get:JvmName("crashServiceValue")
    val crashService: ErrorReporter
        get() = getService("crash")

    @JvmStatic
    @get:JvmName("handlerServiceValue")
    val handlerService: Scheduler
        get() = getService("handler")

    @JvmStatic
    val networkService: NetworkState
        get() = getService("network")

    @JvmStatic
    val websocketService: SocketConnection
        get() = getService("websocket")

    // The services above under the names the callers use.
    @JvmStatic
    fun getApplication() = application
    @JvmStatic
    fun app() = application
    @JvmStatic
    fun getStatService() = statService
    @JvmStatic
    fun statService() = statService
    @JvmStatic
    fun tracker() = statService
    @JvmStatic
    fun stat() = statService
    @JvmStatic
    fun getStoreService() = storeService
    @JvmStatic
    fun storeService() = storeService
    @JvmStatic
    fun getPreferences() = storeService
    @JvmStatic
    val store: TrackStore
        get() = storeService
    @JvmStatic
    fun getCacheService() = cacheService
    @JvmStatic
    fun cache() = cacheService
    @JvmStatic
    fun getAccountService() = accountService
    @JvmStatic
    fun getLocationService() = locationService
    @JvmStatic
    fun getPermissionService() = permissionService
    @JvmStatic
    fun permissionService() = permissionService
    @JvmStatic
    fun getAudioService() = audioService
    @JvmStatic
    fun getCrashService() = crashService
    @JvmStatic
    fun getHandlerService() = handlerService
    @JvmStatic
    val handler: Scheduler
        get() = handlerService

    /**
     * Registering a name again replaces the earlier component; later reads of any accessor for
     * that key return the new one.
     */
    fun registerService(name: String, service: Component) {
        serviceRegistry.putService(name, service)
    }

    /**
     * The type T is inferred from the calling property's declared type, which is where the cast is
     * checked.
     */
    private fun <T : Component> getService(serviceName: String): T {
        return serviceRegistry.getService(serviceName)
    }
}
