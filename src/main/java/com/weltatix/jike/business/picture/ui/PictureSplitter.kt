/*
 * Cuts one image into a 3×3 grid of tiles and returns the saved file path of each tile.
 * BitmapLoader loads the image through Glide on the io scheduler and emits a single bitmap, or an
 * error. splitBitmap crops the tiles and numbers them in row-major order. Each tile is then saved
 * on its own, and its path is written back onto the tile. Sorting by Tile.index puts the tiles
 * back in grid order before the paths are collected into the Single's list.
 */
package com.weltatix.jike.business.picture.ui

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import com.weltatix.jike.glide.DefaultRequestListener
import com.weltatix.jike.glide.request.ImageTarget
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.helper.ImageUtil
import com.weltatix.jike.widget.animation.BitmapUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

object PictureSplitter {

    fun splitToPaths(context: Context, file: Any): Single<List<String>> {
        return Observable.create(BitmapLoader(context, file))
                .subscribeOn(Schedulers.io())
                .map(TileToBitmapList)
                .flatMap(TileListToFlowable)
                .flatMap(TileToPathFlowable)
                // restore tile order by index after the concurrent saves
                .sorted()
                .map(TileToPath)
                .toList()
    }

    private object TileListToFlowable : Function<List<Tile>, Observable<Tile>> {
        override fun apply(it: List<Tile>): Observable<Tile> = Observable.fromIterable(it)
    }

    private object TileToPathFlowable : Function<Tile, Observable<Tile>> {
        override fun apply(it: Tile): Observable<Tile> {
            // splitBitmap sets the bitmap on every tile before it gets here. The path is stored on
            // the same Tile so its index stays with it for the later sort.
            return ImageUtil.saveBitmapToPath(it.bitmap!!)
                    .map { path ->
                        it.path = path
                        return@map it
                    }
        }
    }

    private object TileToPath : Function<Tile, String> {
        override fun apply(it: Tile): String = it.path
    }

    private object TileToBitmapList : Function<Bitmap, List<Tile>> {
        override fun apply(it: Bitmap): List<Tile> = splitBitmap(it)
    }

    /**
     * Integer division drops leftover pixels. For a 1000×700 bitmap each tile is 333×233, so the
     * last pixel column and the last pixel row are left out. The index n*i+j counts row by row, so
     * row 1, column 2 becomes index 5. A failed crop throws, and inside map that reaches the
     * subscriber as onError.
     */
    private fun splitBitmap(bitmap: Bitmap, n: Int = 3): List<Tile> {
        val result = ArrayList<Tile>()
        val realWidth = bitmap.width
        val realHeight = bitmap.height
        val imageWidth = realWidth / n
        val imageHeight = realHeight / n
        for (i in 0 until n) {
            for (j in 0 until n) {
                val splitBmp = BitmapUtils.cropBitmap(bitmap, j * imageWidth, i * imageHeight, imageWidth, imageHeight)
                        ?: error("Create bitmap failed.")
                val tile = Tile()
                tile.bitmap = splitBmp
                tile.index = n * i + j
                result.add(tile)
            }
        }
        return result
    }


    private class BitmapLoader(private val context: Context, private val file: Any) : ObservableOnSubscribe<Bitmap> {

        override fun subscribe(emitter: ObservableEmitter<Bitmap>) {
            // Uses Glide's callbacks as a one-shot emission. A failure emits the GlideException,
            // or a generic Throwable when Glide passes null. Success emits the bitmap and then
            // completes.
            RgGlideRequests.with(context)
                    .asBitmap()
                    .load(file)
                    .listener(object : DefaultRequestListener<Bitmap>() {
                        override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                            emitter.onError(e ?: Throwable("load file failed"))
                            return super.onLoadFailed(e, model, target, isFirstResource)
                        }

                    })
                    .into(object : ImageTarget<Bitmap> {
                        // Nothing is emitted on clear, because the stream has already completed by
                        // then.
                        override fun onResourceCleared(bitmap: Bitmap?) {
                        }

                        override fun onResourceReady(src: Bitmap) {
                            emitter.onNext(src)
                            emitter.onComplete()
                        }
                    })
        }
    }

    /**
     * Tiles are compared only by index. path stays empty until the tile's bitmap has been saved.
     */
    class Tile : Comparable<Tile> {
        var path = ""
        var bitmap: Bitmap? = null
        var index = 0

        override fun compareTo(other: Tile): Int {
            return index.compareTo(other.index)
        }
    }

}
