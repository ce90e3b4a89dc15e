/*
 * Wraps an optional MapView inside a frame. onCreate adds the map only when MapHelper reports it
 * available. Every lifecycle call and getMapAsync go through a null check, so without a map they
 * all do nothing. The host must forward its lifecycle in order, starting with onCreate. Touches
 * are cut off in dispatchTouchEvent while canTouch is false.
 */
package com.weltatix.jike.business.map

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap

/**
 * The map behind a profile: holds a mapbox [MapView] (created in [onCreate] when the renderer is
 * available, see [MapHelper.isAvailable]) and forwards the host's lifecycle to it. While
 * [canTouch] is false, touches pass through to the views around it.
 */
class JMapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * Null when the map was unavailable at onCreate or onCreate has not run yet.
     */
    private var mapView: MapView? = null

    /**
     * Read on every touch, so a change applies from the next event.
     */
    var canTouch = true

    fun onCreate(savedInstanceState: Bundle?) {
        // The null check keeps a repeated onCreate from adding a second MapView. If the map is
        // unavailable, the field stays null for good.
        if (mapView == null && MapHelper.instance.isAvailable) {
            mapView = MapView(context).also {
                addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                it.onCreate(savedInstanceState)
            }
        }
    }

    fun onStart() {
        mapView?.onStart()
    }

    fun onResume() {
        mapView?.onResume()
    }

    fun onPause() {
        mapView?.onPause()
    }

    fun onStop() {
        mapView?.onStop()
    }

    fun onLowMemory() {
        mapView?.onLowMemory()
    }

    fun onDestroy() {
        mapView?.onDestroy()
    }

    /**
     * Without a map the callback is never called, not even with an error.
     */
    fun getMapAsync(callback: (MapboxMap) -> Unit) {
        mapView?.getMapAsync { callback(it) }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // When canTouch is false, children get nothing and false is returned. The touch counts as
        // unhandled here, so views outside this frame can take it.
        return canTouch && super.dispatchTouchEvent(ev)
    }
}
