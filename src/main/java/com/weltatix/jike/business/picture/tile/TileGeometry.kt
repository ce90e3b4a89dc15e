/*
 * Declares the geometry a tile view works with: the host View, the image's width, height and
 * sample size, offsets, pivot and a TransformState region. It also offers scale helpers and
 * methods that take view x or y values.
 */
package com.weltatix.jike.business.picture.tile

import android.graphics.PointF
import android.view.View
import com.weltatix.jike.business.picture.tile.state.TransformState

interface TileGeometry {

    val view: View

    val region: TransformState

    val imageWidth: Int

    val imageHeight: Int

    val sampleSize: Int

    val minScale: Float

    val offsetY: Float

    val offsetX: Float

    val pivot: PointF

    fun scale(default: Float? = null): Float

    fun applyScale(scale: Float): Float

    fun mapScale(scale: Float): Float

    fun loadUri(uri: String)

    fun setRegion(center: Boolean, transform: TransformState)

    fun mapWidth(viewX: Float): Float

    fun mapHeight(viewY: Float): Float
}
