/*
 * Loads the map's native library and engine once through the shared instance, recording in
 * isAvailable whether that worked, and draws a footprint on a JMapView. showFootprint turns the
 * footprint's features into a GeoJSON source drawn as yellow circles over a plain background. It
 * then frames the camera on the envelope's points once that style has loaded. The two offsets are
 * worked out from the screen height on every read.
 */
package com.weltatix.jike.business.map

import android.app.Application
import com.mapbox.geojson.FeatureCollection
import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.layers.BackgroundLayer
import com.mapbox.mapboxsdk.style.layers.CircleLayer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.weltatix.jike.business.map.data.Footprint
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.DisplayUtil

/**
 * Sets up the map renderer once for the app and draws a user's footprint (the places of the
 * feature collection, framed by the envelope) on a [JMapView].
 */
class MapHelper private constructor() {

    /**
     * Whether the map renderer (its native library) could be loaded on this device.
     */
    var isAvailable = false
        private set

    /**
     * Any Throwable from loading the library or starting Mapbox is logged and leaves isAvailable
     * false instead of crashing. A later call reassigns the flag, so it can become true again.
     */
    fun initMapbox(application: Application) {
        isAvailable = try {
            System.loadLibrary("mapbox-gl")
            Mapbox.getInstance(application, null)
            true
        } catch (e: Throwable) {
            Logger.logThrowable(e)
            false
        }
    }

    companion object {

        @JvmStatic
        val instance = MapHelper()

        /**
         * How far the map reaches above the top of the page, so its center sits lower.
         */
        @JvmStatic
        val sideOffset: Int
            get() = DisplayUtil.screenHeight / 4

        /**
         * Height of the map behind the profile header.
         */
        @JvmStatic
        val centerOffset: Int
            get() = DisplayUtil.screenHeight

        private const val SOURCE_ID = "footprint"
        /**
         * A version 8 style with no sources or layers, so everything drawn comes from the
         * background, source and circle layer added in showFootprint.
         */
        private const val BLANK_STYLE = "{\"version\":8,\"sources\":{},\"layers\":[]}"

        @JvmStatic
        fun showFootprint(view: JMapView, footprint: Footprint) {
            // A null collection or feature list yields an empty source, so the map still gets a
            // style.
            val features = footprint.featureCollection?.features?.map { it.toFeature() } ?: emptyList()
            // Framing needs at least two points; with fewer, or no envelope, the camera is left
            // where it is.
            val bounds = footprint.envelope?.geometry?.latLngs()?.takeIf { it.size > 1 }
            view.getMapAsync { map ->
                map.setStyle(Style.Builder().fromJson(BLANK_STYLE)
                        .withLayer(BackgroundLayer("background").withProperties(PropertyFactory.backgroundColor("#f2efe9")))
                        .withSource(GeoJsonSource(SOURCE_ID, FeatureCollection.fromFeatures(features)))
                        .withLayer(CircleLayer("footprint-points", SOURCE_ID).withProperties(
                                PropertyFactory.circleRadius(6f), PropertyFactory.circleColor("#ffe411")))) {
                    // Runs in the style-loaded callback, after the source exists; padding 0 puts
                    // the outermost points on the map's edges.
                    bounds?.let { map.moveCamera(CameraUpdateFactory.newLatLngBounds(LatLngBounds.Builder().includes(it).build(), 0)) }
                }
            }
        }
    }
}
