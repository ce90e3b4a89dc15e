/*
 * Wraps a tracking map with an enabled flag that starts false.
 */
package com.weltatix.jike.core.contract

class TrackPayload(val map: Map<String, Any?>) {
    var enabled: Boolean = false
}
