package com.weltatix.jike.core.contract

/**
 * Implementations report whether tracking is on and can switch it off.
 */
interface Trackable {
    fun isTrackEnabled(): Boolean
    fun disableTrack()
}
