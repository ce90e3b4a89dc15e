/*
 * Keeps registered components by name and falls back to a built-in default for each known name.
 * All defaults are created up front when the registry is constructed. getService prefers a
 * registered component and logs when it falls back.
 */
package com.weltatix.jike.core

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
import com.weltatix.jike.core.log.Logger

class ServiceRegistry {
    private val services: MutableMap<String, Component> = HashMap()

    /**
     * Holds one default per key, fourteen in all; these stay in place even after a registration
     * replaces them for lookups.
     */
    private val defaultServices: MutableMap<String, Component> = HashMap()

    init {
        defaultServices["location"] = LocationProvider.LocationProviderImpl()
        defaultServices["route"] = UriRouter.UriRouterImpl()
        defaultServices["store"] = TrackStore.TrackStoreImpl()
        defaultServices["cache"] = Cache.CacheImpl()
        defaultServices["stat"] = Tracker.TrackerImpl()
        defaultServices["account"] = Switchable.SwitchableImpl()
        defaultServices["condom"] = ContextProvider.ContextProviderImpl()
        defaultServices["permission"] = PermissionRequester.PermissionRequesterImpl()
        defaultServices["audio"] = Focusable.FocusableImpl()
        defaultServices["crash"] = ErrorReporter.ErrorReporterImpl()
        defaultServices["handler"] = Scheduler.SchedulerImpl()
        defaultServices["network"] = NetworkState.NetworkStateImpl()
        defaultServices["websocket"] = SocketConnection.SocketConnectionImpl()
        defaultServices["patch"] = KeyValueStore.KeyValueStoreImpl()
    }

    fun <T : Component> getService(name: String): T {
        var s = services[name]
        if (s != null)
            // Unchecked cast: a component of the wrong type is only caught where the caller uses
            // it as T.
            return s as T

        Logger.d("%s use default service", name)
        // A name with neither a registration nor a default throws NullPointerException here.
        s = defaultServices[name]!!
        return s as T
    }

    fun putService(name: String, service: Component) {
        // Overwrites any earlier registration under the same name; the default is never removed,
        // just no longer returned.
        services[name] = service
    }

    companion object
}
