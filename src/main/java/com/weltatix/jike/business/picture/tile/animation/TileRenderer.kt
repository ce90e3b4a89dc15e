/*
 * Builds grids of image tiles for each sample size, decides which tiles need bitmaps, and draws
 * the loaded ones. createTiles makes one level for each sample size from the requested one down to
 * 1. updateTiles, given the finest wanted level, clears unneeded bitmaps, marks tiles dirty and
 * passes visible empty tiles to a loader callback. drawTiles maps each tile's source rect into
 * view space and stretches its bitmap over it, reusing the Paint, Matrix and corner arrays on
 * every draw.
 */
package com.weltatix.jike.business.picture.tile.animation

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import com.weltatix.jike.business.picture.tile.TileGeometry
import com.weltatix.jike.business.picture.tile.state.TileState
import com.weltatix.jike.business.picture.tile.state.isAnimating
import com.weltatix.jike.business.picture.tile.state.isDirty
import com.weltatix.jike.business.picture.tile.state.setBitmap
import com.weltatix.jike.business.picture.tile.state.setDirty
import com.weltatix.jike.business.picture.tile.state.setFileTRect
import com.weltatix.jike.business.picture.tile.state.setSRect
import com.weltatix.jike.business.picture.tile.state.setSampleSize
import com.weltatix.jike.business.picture.tile.state.setVRect

class TileRenderer constructor(private val attacher: TileGeometry) {

    private val paint = Paint()
    private val matrix = Matrix()
    /**
     * Four x,y corner pairs each, ordered left-top, right-top, right-bottom, left-bottom.
     */
    private val sourceCorners = FloatArray(8)
    private val targetCorners = FloatArray(8)

    init {
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        paint.isDither = true
    }

    /**
     * sampleSize must be at least 1, since it divides, and levels follow sampleSize / 2^k down to
     * 1, e.g. 5 → 2 → 1. For a 4000x3000 image, sampleSize 4, a 2048 limit and a 1080x1920 view,
     * level 4 is 1x1. Level 2 grows to 2 columns because 2000 exceeds 1350, and level 1 grows to 3
     * columns and 2 rows, giving 6 tiles.
     */
    fun createTiles(maxBitmapDimensions: Point, sampleSize: Int): LinkedHashMap<Int, List<TileState>> {
        val map = LinkedHashMap<Int, List<TileState>>()
        var i = 1
        var curSampleSize = sampleSize
        // the grid size is kept from one sample size level to the next
        var nRows = 1
        var nCows = 1
        while (true) {
            var subTileWidth = attacher.imageWidth / nCows
            var subTileHeight = attacher.imageHeight / nRows
            var subRegionWidth = subTileWidth / curSampleSize
            var subRegionHeight = subTileHeight / curSampleSize
            // The base level only has to fit maxBitmapDimensions; finer levels also split until
            // each decoded region is within 1.25 view widths, and heights below.
            while (subRegionWidth > maxBitmapDimensions.x || (subRegionWidth > attacher.view.width * 1.25f && curSampleSize < sampleSize)) {
                nCows++
                subTileWidth = attacher.imageWidth / nCows
                subRegionWidth = subTileWidth / curSampleSize
            }
            while (subRegionHeight > maxBitmapDimensions.y || (subRegionHeight > attacher.view.height * 1.25f && curSampleSize < sampleSize)) {
                nRows++
                subTileHeight = attacher.imageHeight / nRows
                subRegionHeight = subTileHeight / curSampleSize
            }
            val arrayTiles = ArrayList<TileState>(nRows * nCows)
            // Column-major order: all rows of column 0 come first.
            for (col in 0 until nCows) {
                for (row in 0 until nRows) {
                    val tile = TileState()
                    tile.apply {
                        setSampleSize(curSampleSize)
                        // Only the base level starts dirty.
                        setDirty(curSampleSize == sampleSize)
                        // The last column and row reach the image edge and take the remainder of
                        // integer division; 4000 / 3 leaves the last column spanning 2666 to 4000.
                        setSRect(
                            Rect(
                                col * subTileWidth,
                                row * subTileHeight,
                                if (col == nCows - 1) attacher.imageWidth else (col + 1) * subTileWidth,
                                if (row == nRows - 1) attacher.imageHeight else (row + 1) * subTileHeight
                            )
                        )
                        setVRect(Rect())
                        setFileTRect(Rect(sRect))
                    }
                    arrayTiles.add(tile)
                }
            }
            map[curSampleSize] = arrayTiles
            if (curSampleSize != 1) {
                i *= 2
                curSampleSize = sampleSize / i
            } else {
                break
            }
        }
        return map
    }

    fun drawTiles(
        canvas: Canvas,
        tileMap: Map<Int, List<TileState>>,
        sampleSize: Int
    ) {
        // While the current level still has gaps, every level is drawn in map order, with later
        // entries painting over earlier ones.
        val recycled = hasLoadedTiles(tileMap, sampleSize)
        for (entry in tileMap.entries) {
            val loadingSampleSize = entry.key
            val tiles = entry.value
            if (loadingSampleSize == sampleSize || recycled) {
                for (tile in tiles) {
                    // vRect is refreshed for every tile of a drawn level, with or without a
                    // bitmap.
                    mapRect(tile.sRect, tile.vRect)
                    if (!tile.isAnimating && tile.bitmap != null) {
                        matrix.reset()
                        tile.bitmap!!.run {
                            val bitmapWidth = width.toFloat()
                            val bitmapHeight = height.toFloat()
                            setCorners(sourceCorners, 0f, 0f, bitmapWidth, 0f, bitmapWidth, bitmapHeight, 0f, bitmapHeight)
                            setCorners(
                                targetCorners,
                                tile.vRect.left.toFloat(),
                                tile.vRect.top.toFloat(),
                                tile.vRect.right.toFloat(),
                                tile.vRect.top.toFloat(),
                                tile.vRect.right.toFloat(),
                                tile.vRect.bottom.toFloat(),
                                tile.vRect.left.toFloat(),
                                tile.vRect.bottom.toFloat()
                            )
                            // Both quads are axis-aligned rectangles, so this amounts to a scale
                            // plus a translation; a 500x375 bitmap drawn into a 1000x750 rect
                            // scales by 2.
                            matrix.setPolyToPoly(sourceCorners, 0, targetCorners, 0, 4)
                            canvas.drawBitmap(this, matrix, paint)
                        }
                    }
                }
            }
        }
    }

    /**
     * Tiles finer than minSampleSize, and coarser ones other than the base level
     * attacher.sampleSize, lose their bitmap and dirty flag. At minSampleSize, visible tiles
     * become dirty, and those empty and not animating go to callback when canLoadImageData; hidden
     * ones are cleared unless that level is the base. The base level stays dirty. With base 4 and
     * minimum 1, level 2 is cleared, visible level-1 tiles load and level 4 is kept.
     */
    fun updateTiles(
        tileMap: Map<Int, List<TileState>>,
        minSampleSize: Int,
        canLoadImageData: Boolean,
        callback: (TileState) -> Unit
    ) {
        for (entry in tileMap.entries) {
            for (tile in entry.value) {
                if (tile.sampleSize < minSampleSize || (tile.sampleSize > minSampleSize && tile.sampleSize != attacher.sampleSize)) {
                    tile.setDirty(false)
                    tile.setBitmap(null)
                }
                if (tile.sampleSize == minSampleSize) {
                    if (isTileVisible(tile)) {
                        tile.setDirty(true)
                        if (!tile.isAnimating && tile.bitmap == null && canLoadImageData) {
                            callback.invoke(tile)
                        }
                    } else if (tile.sampleSize != attacher.sampleSize) {
                        tile.setDirty(false)
                        tile.setBitmap(null)
                    }
                } else if (tile.sampleSize == attacher.sampleSize) {
                    tile.setDirty(true)
                }
            }
        }
    }

    /**
     * A null map is ignored; otherwise every tile of every level loses its dirty flag and bitmap
     * reference.
     */
    fun recycleTiles(tileMap: Map<Int, List<TileState>>?) {
        if (tileMap == null) {
            return
        }
        for (entry in tileMap.entries) {
            for (tile in entry.value) {
                tile.setDirty(false)
                tile.setBitmap(null)
            }
        }
    }

    // true when a tile of the given sample size should be shown but has no bitmap ready yet
    private fun hasLoadedTiles(map: Map<Int, List<TileState>>, sampleSize: Int): Boolean {
        var isLoaded = false
        for (entry in map.entries) {
            // Only the entry keyed by sampleSize can set the result, and dirty tiles that are
            // still animating count as well.
            if (entry.key == sampleSize && entry.value.any { it.isDirty && (it.isAnimating || it.bitmap == null) }) {
                isLoaded = true
            }
            if (isLoaded) {
                break
            }
        }
        return isLoaded
    }

    /**
     * The x edges go through mapHeight and the y edges through mapScale, each truncated to Int.
     */
    private fun mapRect(sRect: Rect, outVRect: Rect) {
        outVRect.set(
            attacher.mapHeight(sRect.left.toFloat()).toInt(),
            attacher.mapScale(sRect.top.toFloat()).toInt(),
            attacher.mapHeight(sRect.right.toFloat()).toInt(),
            attacher.mapScale(sRect.bottom.toFloat()).toInt()
        )
    }

    private fun setCorners(
        outArray: FloatArray,
        x0: Float,
        y0: Float,
        x1: Float,
        y1: Float,
        x2: Float,
        y2: Float,
        x3: Float,
        y3: Float
    ) {
        outArray[0] = x0
        outArray[1] = y0
        outArray[2] = x1
        outArray[3] = y1
        outArray[4] = x2
        outArray[5] = y2
        outArray[6] = x3
        outArray[7] = y3
    }

    /**
     * The view edges are passed through applyScale and mapWidth and compared with sRect. The tile
     * counts as visible unless it lies wholly past one edge, so a shared edge still counts.
     */
    private fun isTileVisible(tile: TileState): Boolean {
        val viewLeft = attacher.applyScale(0f)
        val viewRight = attacher.applyScale(attacher.view.width.toFloat())
        val viewTop = attacher.mapWidth(0f)
        val viewBottom = attacher.mapWidth(attacher.view.height.toFloat())
        return !(viewLeft > tile.sRect.right || tile.sRect.left > viewRight || viewTop > tile.sRect.bottom || tile.sRect.top > viewBottom)
    }

}
