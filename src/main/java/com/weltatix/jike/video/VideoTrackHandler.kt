/*
 * Analytics hook. VideoUtils calls trackWithSid with the message and a fixed sid for its share and
 * web actions.
 */
package com.weltatix.jike.video

import com.weltatix.jike.core.contract.Trackable

interface VideoTrackHandler {
    fun trackWithSid(trackable: Trackable, sid: String)
    fun trackWithParams(any: Any, params: Map<String, Any>)
    fun trackEvent(event: String)
    fun trackEventType(type: String)
}
