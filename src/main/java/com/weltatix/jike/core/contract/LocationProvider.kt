package com.weltatix.jike.core.contract

import io.reactivex.Observable

/**
 * The defaults report a single zero-valued location and ignore tracking and listener calls.
 */
interface LocationProvider : Component {
    /**
     * Every field has a default of zero or an empty string, so an empty object is a valid
     * Location.
     */
    interface Location {
        val latitude: Double
            get() = 0.0
        val longitude: Double
            get() = 0.0
        val city: String
            get() = ""
        val province: String
            get() = ""
        val district: String
            get() = ""
        val country: String
            get() = ""
        val coordType: String
            get() = ""
        val postalCode: String
            get() = ""
    }

    /**
     * The force flag is ignored here; the observable always emits exactly one default location at
     * 0.0, 0.0 with empty address fields.
     */
    fun getLocation(force: Boolean): Observable<Location> = Observable.just(object : Location {
    })

    /**
     * Listeners registered with addListener.
     */
    interface LocationListener {
        /**
         * if would be call when the location has changed
         *
         * @param location the location from [LocationProvider]
         */
        fun onLocationChanged(location: Location)

        /**
         * check if a listener should be notified
         *
         * @return true if to notify
         */
        fun shouldNotify(): Boolean

    }

    /**
     * tell the Provider to stop getting location callbacks
     */
    fun stopTracking() {

    }

    /**
     * @param listener listener when the location has changed
     */
    fun addListener(listener: LocationListener) {

    }

    /**
     * @param listener to remove the listener
     */
    fun removeListener(listener: LocationListener) {

    }

    class LocationProviderImpl : LocationProvider

    companion object
}
