/*
 * Shows a footprint on a full-screen map. setupContent finds the JMapView and creates its map from
 * the saved state kept in onCreate. A sticky FootprintEvent then supplies the footprint and
 * whether touches are allowed. Each activity lifecycle callback is forwarded to the map view. The
 * map starts and resumes after super and pauses and stops before it.
 */
package com.weltatix.jike.business.map

import android.os.Bundle
import android.view.View
import com.weltatix.jike.ui.activity.ViewCacheActivity
import io.belvinor.jellow.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Full-screen map of a user's footprint (opened from the profile's map): shows the footprint of the
 * [FootprintEvent] posted when the page is opened; the map takes touches only when the event
 * allows zooming.
 */
class MapDetailActivity : ViewCacheActivity() {

    private lateinit var mapView: JMapView
    /**
     * The Bundle passed to onCreate, kept for setupContent, which creates the map from it.
     */
    private var savedState: Bundle? = null

    override fun getLayoutResId() = R.layout.activity_map_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        // Stored before super.onCreate, so it is already set whenever setupContent reads it.
        savedState = savedInstanceState
        super.onCreate(savedInstanceState)
    }

    override fun setupContent() {
        super.setupContent()
        mapView = findViewById(R.id.map_view)
        mapView.onCreate(savedState)
        findViewById<View>(R.id.iv_close).setOnClickListener { onBackPressed() }
    }

    /**
     * Sticky delivery hands over the last FootprintEvent even if it was posted before this
     * activity registered. POSTING runs the handler on the posting thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, sticky = true)
    fun onEvent(event: FootprintEvent) {
        // zoomEnable false makes canTouch false, so the map gets no touches at all.
        mapView.canTouch = event.zoomEnable
        MapHelper.showFootprint(mapView, event.footprint)
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        // The map pauses before the activity does, the reverse of onResume's order.
        mapView.onPause()
        super.onPause()
    }

    override fun onStop() {
        mapView.onStop()
        super.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    override fun onDestroy() {
        // Guards against onDestroy running before setupContent assigned mapView, when reading the
        // lateinit field would throw UninitializedPropertyAccessException.
        if (::mapView.isInitialized) {
            mapView.onDestroy()
        }
        super.onDestroy()
    }

    override fun getPageName() = "MAP_DETAIL"
}
