/*
 * Contract for objects that report whether tracking is on and can switch it off.
 */
package com.weltatix.jike.core.contract

interface Trackable {
    val isTrackEnabled: Boolean
    fun disableTrack()
}
