/*
 * Helper object for images and small cached strings. It keeps strings in the cache directory as
 * Base64 text and copies or re-encodes images into named files. It registers saved copies with the
 * media scanner, decodes Base64 image payloads and recompresses picked images. Most operations
 * return RxJava streams that run through RxUtil.io(). Every generated image name comes from
 * createTempImageFile. Names in the temp directory start with "tmp", which is the prefix
 * clearTempFiles sweeps along with the matching media store rows.
 */
package com.weltatix.jike.helper

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.media.MediaScannerConnection
import android.provider.MediaStore
import android.text.TextUtils
import androidx.exifinterface.media.ExifInterface
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.function.AsyncTask
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.Base64Codec
import com.weltatix.jike.core.util.FileUtil
import com.weltatix.jike.core.util.AppDirectories
import com.weltatix.jike.core.util.RxUtil
import com.weltatix.jike.glide.DefaultRequestListener
import com.weltatix.jike.glide.request.ImageTarget
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.network.dns.OkHttpHelper
import com.weltatix.jike.textbuilder.PictureOption
import com.weltatix.jike.widget.animation.BitmapUtils
import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.Request
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.UUID

object ImageUtil {
    private val mimeCache: HashMap<String, String> = HashMap()

    /**
     * Reads a cache-dir file written by writeCachedString and returns "" when the file is missing,
     * empty or unreadable, or is a directory (which is deleted first). Non-empty text is decoded
     * with deserializeString, and the decoded value is written back through writeCachedString.
     */
    @JvmStatic
    fun readCachedString(filename: String): String {
        val file = File(AppDirectories.getCacheDir(), filename)
        if (!file.exists()) {
            return ""
        } else if (file.isDirectory) {
            file.deleteRecursively()
            return ""
        }

        // Kept outside the try so the catch block can tell apart two failures: readText failing
        // leaves it null, while deserializeString failing leaves the raw text here.
        var content: String? = null
        try {
            val src = FileUtil.readText(file)
            content = src
            if (!TextUtils.isEmpty(src)) {
                return Base64Codec.deserializeString(src).apply { writeCachedString(filename, this) }
            }
        } catch (e: IOException) {
            // Non-null only when the text was read but could not be deserialized; a null here
            // means the file itself could not be read, so the error is only logged.
            val src = content
            if (src != null) {
                //还原为之前使用base64的错误序列化方法
                return Base64Codec.decodeToString(src).apply { writeCachedString(filename, this) }
            }
            Logger.instance.error(e)
        }
        return ""
    }

    /**
     * Stores the Base64 encoding of the string's bytes; an IOException is logged and swallowed, so
     * callers never learn that the write failed.
     */
    @JvmStatic
    fun writeCachedString(filename: String, content: String) {
        try {
            FileUtil.writeText(Base64Codec.encodeToString(content.toByteArray()), File(AppDirectories.getCacheDir(), filename))
        } catch (e: IOException) {
            Logger.instance.error(e)
        }
    }

    /**
     * Copies the file under a new generated name and emits the copy only after the media scanner
     * reports a URI; a null URI fails the stream. preserveName true puts the copy in the temp
     * directory, where clearTempFiles will later remove it.
     */
    @JvmStatic
    fun saveImage(file: File, preserveName: Boolean): Observable<File> {
        return Observable.create<File> { emitter ->
            val ext = readImageExtension(file.absolutePath)
            val copyImageFile = createTempImageFile(ext, preserveName)
            FileUtil.copyFile(file, copyImageFile)

            // Update media library
            MediaScannerConnection.scanFile(ServiceHub.getApplication(),
                    arrayOf(copyImageFile.absolutePath), null) { _, uri ->
                uri?.toString()?.let(Logger::info)
                if (uri != null) {
                    emitter.onNext(copyImageFile)
                    emitter.onComplete()
                } else {
                    emitter.onError(Exception())
                }
            }
        }.compose(RxUtil.io())
    }

    /**
     * Decodes only the bounds, so no pixel memory is allocated, and takes the subtype from the
     * MIME type. For example "image/png" has the separator at index 5, so substring(6) gives
     * "png"; an unknown type gives "".
     */
    @JvmStatic
    private fun readImageExtension(imagePath: String): String {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imagePath, options)
        val typeStr = options.outMimeType ?: ""
        return if (typeStr.contains(File.separator)) typeStr.substring(typeStr.indexOf(File.separator) + 1) else ""
    }

    @JvmStatic
    private fun isGifFile(imagePath: String): Boolean {
        return "gif".equals(readImageExtension(imagePath), true)
    }

    /**
     * Fire-and-forget sweep of every "tmp"-prefixed entry in the temp directory. Each entry's
     * media store row is removed before the file or folder is deleted.
     */
    @JvmStatic
    fun clearTempFiles() {
        Observable.create<Any> { emitter ->
            val dir = AppDirectories.getTempDir()
            if (dir.exists() && dir.isDirectory) {
                dir.listFiles { file -> file.name.startsWith("tmp") }?.apply {
                    val resolver = ServiceHub.getApplication().contentResolver
                    forEach {
                        deleteMediaEntry(resolver, it.absolutePath)
                        it.deleteRecursively()
                    }
                }
            }
            emitter.onNext(Unit)
            emitter.onComplete()
        }.compose(RxUtil.io()).subscribe()
    }

    /**
     * Creates an image file path whose name carries a unique timestamp.
     *
     * @param preserveName If true, the file goes to the temporary directory and its name starts with `tmp_`;
     * otherwise it goes to the image directory.
     */
    @JvmStatic
    fun createTempImageFile(ext: String, preserveName: Boolean): File {
        val dir = if (preserveName) AppDirectories.getTempDir() else AppDirectories.getImageDir()

        val name = StringBuilder(dir.path + File.separator)
        if (preserveName) name.append("tmp_")
        name.append("jike_")
        name.append(getNonColidingTimeStamp())
        name.append("_pic.")

        // An empty extension, as readImageExtension returns for undecodable files, falls back to
        // png. For example, an empty ext with preserveName true gives
        // "<temp>/tmp_jike_<nanos>_pic.png".
        name.append(if (TextUtils.isEmpty(ext)) "png" else ext)
        return File(name.toString())
    }

    /**
     * Last timestamp handed out; read and written only under lock.
     */
    private var lastNanoTime: Long = 0

    private val lock = Any()

    private fun getNonColidingTimeStamp(): String {
        synchronized(lock) {
            var nanoTime = System.nanoTime()
            // Only a clash with the immediately previous value is bumped: last 500 and now 500
            // gives 501.
            if (nanoTime == lastNanoTime) {
                nanoTime++
            }

            lastNanoTime = nanoTime
            return nanoTime.toString()
        }
    }

    /**
     * Writes at quality factor 1f, so 100, into the temp directory, because writeBitmap always
     * asks for a tmp_ name.
     */
    @JvmStatic
    fun saveBitmapAsFile(bmp: Bitmap, type: String = "jpeg"): Observable<File> {
        return Observable.create<File> { emitter ->
            emitter.onNext(writeBitmap(bmp, type, 1f))
            emitter.onComplete()
        }
                .compose(RxUtil.io())
    }

    /**
     * Any ext other than png or webp is compressed as JPEG but still named with that ext. The
     * default factor 0.8f gives quality 80.
     */
    private fun writeBitmap(bitmap: Bitmap, ext: String = "jpeg", fileQuality: Float = 0.8f): File {
        val file = ImageUtil.createTempImageFile(ext, true)
        ByteArrayOutputStream().use { os ->
            val format = when (ext) {
                "png" -> Bitmap.CompressFormat.PNG
                "webp" -> Bitmap.CompressFormat.WEBP
                else -> Bitmap.CompressFormat.JPEG
            }
            val quality = (100 * fileQuality).toInt()
            bitmap.compress(format, quality, os)
            FileUtil.writeStreamToFile(ByteArrayInputStream(os.toByteArray()), file)
        }
        return file
    }

    /**
     * The downloaded file is handed to saveImage, with temp used as preserveName.
     */
    @JvmStatic
    fun downloadToGallery(url: String, temp: Boolean): Observable<File> {
        return com.weltatix.jike.glide.ImageUtil.downloadFile(url).flatMap { saveImage(it, temp) }
    }

    @JvmStatic
    fun saveBitmapToPath(bmp: Bitmap): Observable<String> {
        return saveBitmapAsFile(bmp).map { file -> file.absolutePath }
    }

    /**
     * Decodes the Base64 payload to a Bitmap and saves it with the option's image type. Shared
     * images end as the temp file; otherwise the file is copied again into the image directory and
     * scanned. Either decode failure shows a toast and errors the stream.
     */
    @JvmStatic
    fun loadImageOption(option: PictureOption, isShareImage: Boolean): Observable<File> {
        val content = option.base64Data
        return Observable.create<Bitmap> {
            val bytes = Base64Codec.decode(content)
            if (bytes == null) {
                Toaster.showRes(R.string.image_decode_error)
                it.onError(IllegalStateException())
                return@create
            }
            val decodedBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            if (decodedBitmap == null) {
                Toaster.showRes(R.string.image_decode_error)
                it.onError(IllegalStateException())
                return@create
            }
            it.onNext(decodedBitmap)
            it.onComplete()
        }.flatMap {
            saveBitmapAsFile(it, option.imageType)
        }.run {
            if (isShareImage) {
                this
            } else this.flatMap { saveImage(it, preserveName = false) }
        }
    }

    @JvmStatic
    fun loadCompressedImage(imagePath: String): Observable<String> {
        // GIFs are returned as they are, since decoding to a Bitmap would keep a single frame.
        if (isGifFile(imagePath)) {
            return Observable.just(imagePath)
        }
        val ext = readImageExtension(imagePath)
        // matches needs the whole string, so only "jpg" or "jpeg" qualify.
        val saveExif = ext.matches(Regex("jpe?g"))
        return (if (saveExif) copyWithOrientationReset(imagePath) else Observable.just<String>(imagePath))
                .flatMap { loadBitmap(it) }
                .map { if (ext.contains("png")) drawOnWhite(it) else it }
                .flatMap { bmp ->
                    return@flatMap Observable.create<String> { emitter ->
                        val file = writeBitmap(bmp)
                        val originPath = file.absolutePath
                        //对于jpg格式的图片，要保留一些必要的exif，其他则不需要了
                        if (saveExif) {
                            // Tags are read from the original imagePath, not the orientation-reset
                            // copy. Names starting with TAG_GPS_ are filtered out before writing
                            // onto the re-encoded file.
                            ExifInterface(originPath).writeTags(ExifInterface(imagePath).listTags { s -> !s.startsWith("TAG_GPS_") })
                        }
                        emitter.onNext(originPath)
                        emitter.onComplete()
                    }.compose(RxUtil.io())
                }
    }

    /**
     * One-shot Glide decode: a load failure errors the stream, and the first ready resource emits
     * and completes.
     */
    private fun loadBitmap(url: String): Observable<Bitmap> {
        return Observable.create<Bitmap> { emitter ->
            RgGlideRequests.with(ServiceHub.getApplication())
                    .asBitmap()
                    .load(url)
                    .listener(object : DefaultRequestListener<Bitmap>() {
                        override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                            emitter.onError(e ?: Throwable("compressImage failed"))
                            return super.onLoadFailed(e, model, target, isFirstResource)
                        }
                    })
                    .into(object : ImageTarget<Bitmap> {
                        override fun onResourceReady(bitmap: Bitmap) {
                            emitter.onNext(bitmap)
                            emitter.onComplete()
                        }

                        override fun onResourceCleared(placeholder: Bitmap?) {
                        }
                    })
        }
    }

    /**
     * Copies the JPEG to a tmp_ file and clears its orientation tag, so the decode that follows is
     * not rotated by EXIF.
     */
    private fun copyWithOrientationReset(path: String): Observable<String> {
        return RxUtil.io(object : AsyncTask<String> {
            override fun call(): String {
                val out = createTempImageFile("jpg", true)
                FileUtil.copyFile(File(path), out)
                ExifInterface(out.path).run {
                    setAttribute(ExifInterface.TAG_ORIENTATION, null)
                    saveAttributes()
                }
                return out.path
            }
        })
    }

    /**
     * Paints white onto a same-size bitmap from cropBitmap, then draws the source over it so
     * transparent pixels end up white. If cropBitmap returns null, the source is returned
     * unchanged.
     */
    private fun drawOnWhite(bitmap: Bitmap): Bitmap {
        val bg = BitmapUtils.cropBitmap(bitmap, 0, 0, bitmap.width, bitmap.height) ?: return bitmap
        with(Canvas(bg)) {
            drawColor(Color.WHITE)
            drawBitmap(bitmap, 0f, 0f, null)
        }
        return bg
    }


    /**
     * Deletes a media entry based on image file path.
     */
    private fun deleteMediaEntry(resolver: ContentResolver, imagePath: String) {
        // Removes rows whose DATA column equals the path; any exception is ignored so the file
        // deletion in clearTempFiles still proceeds.
        try {
            resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", arrayOf(imagePath))
        } catch (ignored: Exception) {
        }

    }

    /**
     * Blocking download; returns true even when the response has no body and nothing is written,
     * and false after logging any exception.
     */
    @JvmStatic
    fun downloadFile(url: String, outFile: File): Boolean {
        val request = Request.Builder()
                .url(url)
                .build()
        try {
            OkHttpHelper.execute(request).body?.let {
                FileUtil.writeStreamToFile(it.byteStream(), outFile)
            }
            return true
        } catch (e: Exception) {
            Logger.error(e)
            return false
        }
    }


    fun saveBase64Image(content: String, parent: File): Single<String> {
        return Single.create<String> {
            val bytes = Base64Codec.decode(content)
            if (bytes == null) {
                it.onError(IllegalStateException("decode failed"))
                return@create
            }
            // The first byte picks the extension; an empty array throws here, which Single.create
            // turns into an error. An unmatched byte leaves the name ending in ".".
            val ext = matchExtension(bytes[0]) ?: ""
            // A dash-free UUID has 32 hex chars, so substring(6) keeps the last 26.
            val file = File(parent, "${UUID.randomUUID().toString().replace("-", "").substring(6)}.$ext")
            FileUtil.writeBytes(bytes, file)
            it.onSuccess(file.name)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * toByte wraps the values above 127, for example 255 to -1 and 137 to -119, so they compare
     * correctly with the signed first byte.
     */
    private fun matchExtension(b: Byte) = listOf(
            255 to "jpeg",
            137 to "png",
            71 to "gif",
            82 to "webp").find { it.first.toByte() == b }?.second

    /**
     * Turns off the layout transitions of [view] and every view group inside it, so a snapshot of
     * it shows the final layout rather than a frame of an animation (share cards).
     */
    @JvmStatic
    fun disableChildTransitions(view: android.view.View) {
        // Views that are not groups have no transitions and are left alone; recursion reaches
        // every nested group.
        if (view is android.view.ViewGroup) {
            view.layoutTransition = null
            for (i in 0 until view.childCount) {
                disableChildTransitions(view.getChildAt(i))
            }
        }
    }
}
