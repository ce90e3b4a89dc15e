/*
 * Defines a tracking contract whose default methods route click, view, scroll, toggle and refresh
 * calls into trackEvent(sid, action, map), which does nothing by default. An implementation
 * overrides trackEvent and the other empty hooks to actually record anything. The Trackable-taking
 * variants first check isTrackEnabled and return null when it is off, or Unit once the event is
 * passed on, so callers can tell the two apart. Their props come from buildProps, either directly
 * or through buildPropsFromMap, so overriding buildProps changes the props of every one of them.
 */
package com.weltatix.jike.core.contract

import android.app.Application
import android.content.Context
import android.view.View
import android.webkit.WebView

interface Tracker : Component {
    fun trackClickArgs(args: PageTrack) {
        trackAction("click", args)
    }

    fun trackViewEvent(sid: String, map: Map<String, Any?>) {
        trackEvent(sid, "view", map)
    }

    fun trackView(trackable: Trackable, sid: String): Unit? {
        return trackViewWithMap(trackable, sid, emptyMap())
    }

    fun trackViewWithMap(trackable: Trackable, sid: String, map: Map<String, Any?>): Unit? {
        // A disabled trackable sends nothing and yields null; Unit means the event reached
        // trackViewEvent.
        if (!trackable.isTrackEnabled) {
            return null
        }
        trackViewEvent(sid, buildPropsFromMap(trackable, map))
        return Unit
    }

    fun trackToggle(args: PageTrack, enabled: Boolean) {
        // The click carries an extra type param, e.g. enabled = true adds type = on, false adds
        // type = off.
        trackClickArgs(args.addParam("type" to if (enabled) "on" else "off"))
    }

    fun setUserId(userId: String) {

    }

    fun trackClick(trackable: Trackable, sid: String): Unit? {
        return trackClickWithMap(trackable, sid, emptyMap())
    }

    /**
     * Every default click, view, scroll, toggle and refresh path ends in this method, so nothing
     * leaves the tracker unless it is overridden.
     */
    fun trackEvent(sid: String, action: String, map: Map<String, Any?>) {

    }

    fun buildProps(trackable: Trackable, trackExtraArgs: TrackPayload): Map<String, Any?> {
        // By default the trackable is ignored and the payload's map is copied by toMap, so later
        // changes to trackExtraArgs.map do not show in the result.
        return trackExtraArgs.map.toMap()
    }

    fun buildPropsFromMap(trackable: Trackable, map: Map<String, Any?>): Map<String, Any?> {
        return buildProps(trackable, TrackPayload(map))
    }

    fun trackClickWithMap(trackable: Trackable, sid: String, map: Map<String, Any?>): Unit? {
        if (!trackable.isTrackEnabled) {
            return null
        }
        trackClickEvent(sid, buildPropsFromMap(trackable, map))
        return Unit
    }

    fun getViewName(view: View): String {
        return ""
    }

    fun initialize(context: Application) {

    }

    fun trackClickEvent(sid: String, map: Map<String, Any?>) {
        trackEvent(sid, "click", map)
    }

    fun bindSid(context: Context, sid: String) {

    }

    fun trackWebView(webView: WebView) {
    }

    fun addPageHistoryObserver(pageHistoryObserver: Marker) {

    }

    fun addPageTracker(pageTracker: PageTracker) {

    }

    fun removePageHistoryObserver(pageHistoryObserver: Marker) {

    }

    fun getViewTag(view: View): String {
        return ""
    }

    fun trackEventMap(eventName: String, map: Map<String, Any?>) {

    }

    fun unbindSid(context: Context, sid: String) {

    }

    fun trackViewArgs(args: PageTrack) {
        trackAction("view", args)
    }

    /**
     * Sends under the args' own sid and params; the action string is supplied by trackClickArgs or
     * trackViewArgs as "click" or "view".
     */
    fun trackAction(action: String, args: PageTrack) {
        trackEvent(args.sid, action, args.params)
    }

    fun trackEventOnly(eventName: String) {

    }

    fun lowercasePageName(pageTracker: PageTracker): String {
        // toLowerCase without a locale uses the device's default locale, so the result can differ
        // between locales.
        return pageTracker.getPageName().toLowerCase()
    }

    fun trackClickWithArgs(trackable: Trackable, sid: String, trackExtraArgs: TrackPayload): Unit? {
        if (!trackable.isTrackEnabled) {
            return null
        }
        // Unlike trackClickWithMap, the payload goes straight to buildProps without being rebuilt
        // from a map.
        trackClickEvent(sid, buildProps(trackable, trackExtraArgs))
        return Unit
    }

    fun trackFlag(s: String, flag: Boolean) {

    }

    fun trackScroll(trackable: Trackable, sid: String): Unit? {
        return trackScrollWithMap(trackable, sid, emptyMap())
    }

    fun trackScrollWithMap(trackable: Trackable, sid: String, map: Map<String, Any?>): Unit? {
        if (!trackable.isTrackEnabled) {
            return null
        }
        trackEvent(sid, "scroll", buildPropsFromMap(trackable, map))
        return Unit
    }

    fun trackRefresh(args: PageTrack) {
        // args.sid is ignored here: every refresh is sent under the fixed sid page_refresh with
        // action refresh.
        trackEvent("page_refresh", "refresh", args.params)
    }

    fun getContextName(context: Context): String {
        return ""
    }

    // The members above under the names the callers use: track(args) = trackClickArgs,
    // track(trackable, sid[, map]) = trackClick / trackClickWithMap, trackEvent(args) =
    // trackClickArgs, trackShow(args) = trackViewArgs, report(args) = trackRefresh.
    fun track(args: PageTrack) = trackClickArgs(args)

    fun track(trackable: Trackable, sid: String) = trackClick(trackable, sid)

    fun track(trackable: Trackable, sid: String, map: Map<String, Any?>) = trackClickWithMap(trackable, sid, map)

    /**
     * This overloads the three-argument trackEvent but sends a click, not a generic event.
     */
    fun trackEvent(args: PageTrack) = trackClickArgs(args)

    fun trackShow(args: PageTrack) = trackViewArgs(args)

    fun report(args: PageTrack) = trackRefresh(args)

    interface PageTracker {
        fun getPageName(): String
    }

    /**
     * Takes every default, so all hooks stay empty and no event is recorded.
     */
    class TrackerImpl : Tracker
}
