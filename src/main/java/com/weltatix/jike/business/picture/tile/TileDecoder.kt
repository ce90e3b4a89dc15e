/*
 * Decodes an image piece by piece with a BitmapRegionDecoder. loadSizeAsync must come first: it
 * opens the decoder as an RxUtil.io task and reports the full image size. loadTile and loadTiles
 * then decode each dirty tile's source rectangle as separate tasks and call back once all have
 * finished. release recycles the decoder. A shared read-write lock lets many region decodes run
 * together, while release waits for them and blocks new ones.
 */
package com.weltatix.jike.business.picture.tile

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Point
import android.net.Uri
import com.weltatix.jike.business.picture.tile.state.TileState
import com.weltatix.jike.business.picture.tile.state.isAnimating
import com.weltatix.jike.business.picture.tile.state.isDirty
import com.weltatix.jike.core.function.AsyncTask
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.RxUtil
import io.reactivex.Observable
import java.util.Arrays
import java.util.concurrent.locks.ReentrantReadWriteLock

internal class TileDecoder {
    private var decoder: BitmapRegionDecoder? = null
    /**
     * Fair mode grants the lock in arrival order, so a waiting release is not starved by a steady
     * stream of tile decodes holding read locks.
     */
    private val lock: ReentrantReadWriteLock = ReentrantReadWriteLock(true)
    private val readLock: ReentrantReadWriteLock.ReadLock = lock.readLock()

    /**
     * False both before readSize creates a decoder and after release clears it, because a null
     * decoder makes the safe call yield null rather than false.
     */
    val isReady: Boolean
        get() = decoder?.isRecycled == false

    /**
     * The callback runs from doOnNext with the image's width and height; if opening the image
     * fails, the error is only logged and the callback is never invoked.
     */
    fun loadSizeAsync(context: Context, uri: Uri, callback: (Point) -> Unit) {
        RxUtil.io(AsyncTask { readSize(context, uri) })
                .doOnNext(InvokeOnResult(callback))
                .doOnError(LogOnError)
                .subscribe()
    }

    private fun readSize(context: Context, uri: Uri): Point {
        if (uri.toString().startsWith("file://")) {
            // strip the "file://" prefix to get a plain path
            val path = uri.toString().substring(7)
            Logger.debug("create BitmapRegionDecoder by uri string")
            decoder = BitmapRegionDecoder.newInstance(path, false)
        } else {
            Logger.debug("create BitmapRegionDecoder by uri")
            // Other schemes go through the ContentResolver; a null stream leaves decoder as it
            // was, so the size comes from any earlier decoder or the !! below throws into
            // LogOnError.
            val inputStream = context.contentResolver.openInputStream(uri)
            if (inputStream != null) {
                decoder = BitmapRegionDecoder.newInstance(inputStream, false)
            }
        }
        return Point(decoder!!.width, decoder!!.height)
    }

    /**
     * Wraps the single tile in a one-element list so it shares the same path and callback timing
     * as loadTiles.
     */
    internal fun loadTile(tile: TileState, callback: () -> Unit) {
        val tiles = Arrays.asList(tile)
        loadTiles(tiles, callback)
    }

    internal fun loadTiles(tiles: List<TileState>, callback: () -> Unit) {
        // flatMap starts one decode task per tile and lets them finish in any order; doOnComplete
        // fires only after every task completes, so an empty list calls back at once.
        Observable.fromIterable(tiles).flatMap { tile: TileState -> createDecodeTask(tile) }.doOnComplete(InvokeOnComplete(callback)).subscribe()
    }

    private fun createDecodeTask(tile: TileState): Observable<Any> {
        return RxUtil.io {
            // Clean tiles, or a missing or recycled decoder, skip decoding, but the tile is still
            // emitted unchanged; isAnimating stays true only while the region decodes.
            if (tile.isDirty && isReady) {
                tile.isAnimating = true
                tile.bitmap = decodeRegion(tile)
                tile.isAnimating = false
            }
            tile
        }
    }

    /**
     * Copies sRect into fileTRect and decodes it at tile.sampleSize, so a 512x512 rect with
     * sampleSize 2 gives a 256x256 bitmap; any exception is logged and returned as null.
     */
    fun decodeRegion(tile: TileState): Bitmap? {
        tile.fileTRect.set(tile.sRect)
        // The read lock keeps release from recycling the decoder mid-decode, yet lets other tiles
        // decode at the same time.
        readLock.lock()
        try {
            // Checked again under the lock because release may have run after createDecodeTask's
            // unlocked isReady check.
            if (!isReady) {
                throw RuntimeException("Cannot decode region after decoder has been recycled")
            }
            val options = BitmapFactory.Options()
            options.inSampleSize = tile.sampleSize
            return decoder!!.decodeRegion(tile.fileTRect, options)
        } catch (e: Exception) {
            Logger.instance().error(e)
            return null
        } finally {
            readLock.unlock()
        }
    }

    internal fun release() {
        // Recycling waits on the write lock, so it starts only after all in-flight decodeRegion
        // calls unlock; nulling decoder then makes isReady false for later tasks.
        RxUtil.io(AsyncTask {
            lock.writeLock().lock()
            try {
                if (decoder != null) {
                    decoder!!.recycle()
                    decoder = null
                }
            } finally {
                lock.writeLock().unlock()
            }
        }).subscribe()
    }

}
