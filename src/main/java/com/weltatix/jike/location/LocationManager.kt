/*
 * Supplies location fixes from the AMap SDK and fans each fix out to registered listeners.
 * getLocation registers a one-shot listener and then calls startLocating. startLocating picks an
 * option and either reuses a recent cached fix or starts the SDK, whose callback stops the SDK and
 * notifies listeners. The SDK client is built lazily, only with location permission, and is
 * released when the app goes to the background.
 */
package com.weltatix.jike.location

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.activity.ActivityCallbacks
import com.weltatix.jike.core.activity.ActivityTracker
import com.weltatix.jike.core.contract.LocationProvider
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.PermissionUtil
import com.weltatix.jike.core.util.RxUtils
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer

/**
 * 基于高德定位的位置服务，定位结果分发给已注册的监听者
 */
class LocationManager : LocationProvider {
    /**
     * A listener stays here until a notification after which its shouldNotify() returns true.
     */
    private val listeners = HashSet<LocationProvider.LocationListener>()
    private var client: AMapLocationClient? = null
    private var listener: AMapLocationListener? = null
    /**
     * Applied to each newly built client. It is written only while no client exists, so a client
     * rebuilt after destroyClient takes the option stored then, not one later set on the old
     * client.
     */
    private var currentOption: AMapLocationClientOption? = null

    init {
        currentOption = batterySavingOption
        // Going to the foreground switches to the battery-saving option and does one fetch. Going
        // to the background releases the client, which is rebuilt on next use.
        ActivityTracker.instance.addCallbacks(object : ActivityCallbacks {
            override fun onForeground(activity: Activity, intent: Intent) {
                stopTracking()
            }

            override fun onBackground(activity: Activity, intent: Intent) {
                destroyClient()
            }
        })
    }

    override fun addListener(listener: LocationProvider.LocationListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: LocationProvider.LocationListener) {
        listeners.remove(listener)
    }

    private fun hasLocationPermission(): Boolean {
        return ServiceHub.permissionService.hasPermissions(*PermissionUtil.locationPermissions)
    }

    /**
     * Each subscription adds its own listener, which emits the first fix and completes; its
     * shouldNotify() returns true, so notifyListeners drops it afterwards. Without permission the
     * subscriber only gets an error.
     */
    override fun getLocation(accurate: Boolean): Observable<LocationProvider.Location> {
        return Observable.create(ObservableOnSubscribe<LocationProvider.Location> { emitter ->
            if (hasLocationPermission()) {
                addListener(object : LocationProvider.LocationListener {
            override fun onLocationChanged(locationInfo: LocationProvider.Location) {
                        emitter.onNext(locationInfo)
                        emitter.onComplete()
                    }

            override fun shouldNotify(): Boolean {
                        return true
                    }
                })
                startLocating(accurate)
            } else {
                emitter.onError(Exception("no permission"))
            }
        })
    }

    override fun stopTracking() {
        startLocating(false)
    }

    /**
     * An existing client takes the option at once; otherwise the option waits in currentOption
     * until getOrCreateClient builds the client.
     */
    private fun startLocating(accurate: Boolean) {
        val option = if (accurate) accurateOption else batterySavingOption

        val client = this.client
        if (client != null) {
            client.setLocationOption(option)
        } else {
            currentOption = option
        }

        Observable.create(ObservableOnSubscribe<AMapLocationInfo> { emitter ->
            if (getOrCreateClient() != null) {
                val client = getOrCreateClient()
                val location = client!!.lastKnownLocation
                // A cached fix is reused only for non-accurate requests, when it is at most
                // 600,000 ms old and has a city. For example, a fix 540,000 ms old qualifies,
                // while one 660,000 ms old starts a new request whose result comes through the SDK
                // listener.
                if (!accurate && location != null && System.currentTimeMillis() - location.time <= 10 * 60 * 1000.toLong()
                        && !TextUtils.isEmpty(location.city)) {
                    Logger.info("last lat %s lng %s city %s", location.latitude, location.longitude, location.city)
                    emitter.onNext(AMapLocationInfo(location))
                } else {
                    getOrCreateClient()!!.startLocation()
                }
                emitter.onComplete()
            } else {
                // getOrCreateClient returns null only without permission; the error reaches
                // ErrorLogger.
                emitter.onError(Exception("no permission"))
            }
        }).compose(RxUtils.io()).subscribe(Consumer { t -> notifyListeners(t) }, ErrorLogger())
    }

    fun destroyClient() {
        val client = this.client
        if (client != null) {
            client.onDestroy()
            this.client = null
            listener = null
        }
    }

    private fun getOrCreateClient(): AMapLocationClient? {
        if (!hasLocationPermission()) {
            return null
        }
        if (null == client) {
            client = AMapLocationClient(ServiceHub.condomService.resolveContext(ServiceHub.application, "loc"))
            client!!.setLocationOption(currentOption)
            // Each fix stops the client, so even the continuous accurate option yields one fix per
            // start.
            this.listener = AMapLocationListener { aMapLocation ->
                Logger.info("lat %s lng %s city %s", aMapLocation.latitude, aMapLocation.longitude, aMapLocation.city)
                val client = this.client
                if (client != null) {
                    client.stopLocation()
                }
                notifyListeners(AMapLocationInfo(aMapLocation!!))
            }
            client!!.setLocationListener(listener)
        }
        return client
    }

    private fun notifyListeners(location: AMapLocationInfo) {
        // Removals are applied after the loop, since removing from the set while iterating it
        // would throw ConcurrentModificationException.
        val hits = HashSet<LocationProvider.LocationListener>()
        for (listener in listeners) {
            listener.onLocationChanged(location)
            if (listener.shouldNotify()) {
                hits.add(listener)
            }
        }
        listeners.removeAll(hits)
    }

    /**
     * Error consumer for the location stream; logs only the throwable's localized message.
     */
    private class ErrorLogger : Consumer<Throwable> {
        fun logError(t: Throwable) {
            val localizedMessage = t.localizedMessage
            Logger.error(localizedMessage)
        }

        override fun accept(t: Throwable) = logError(t)

    }

    companion object {
        private val batterySavingOption = AMapLocationClientOption()
        private val accurateOption = AMapLocationClientOption()

        /**
         * The protocol and coordinate-library settings are static and affect every option.
         * Battery-saving takes a single fix with address and a 5000 ms HTTP timeout.
         */
        init {
            AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS)
            AMapLocationClientOption.setDownloadCoordinateConvertLibrary(false)
            batterySavingOption.setNeedAddress(true)
            batterySavingOption.setOnceLocation(true)
            batterySavingOption.setHttpTimeOut(5000L)
            batterySavingOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving)

            // 精确定位并监听
            accurateOption.setNeedAddress(true)
            // Unlike battery-saving, this option keeps locating until it is stopped, in
            // high-accuracy mode.
            accurateOption.setOnceLocation(false)
            accurateOption.setHttpTimeOut(5000L)
            accurateOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        }
    }
}
