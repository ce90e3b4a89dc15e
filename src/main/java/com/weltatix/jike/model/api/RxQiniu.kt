/*
 * Uploads local files to Qiniu storage and emits the key from each upload response. Each public
 * call first hashes its files on the io scheduler and joins the digests with commas. It sends that
 * string to the server for an upload token. uploadFile then runs one UploadManager put with that
 * token and delivers its result on the main thread. The UploadManager is built lazily and shared
 * by every upload.
 */
package com.weltatix.jike.model.api

import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.KeyGenerator
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions
import com.qiniu.android.storage.persistent.FileRecorder
import com.weltatix.jike.core.util.RxUtils
import com.weltatix.jike.data.server.response.qiniu.QiniuUptokenResponse
import com.weltatix.jike.helper.FileMd5Helper
import com.weltatix.jike.helper.ImageUtil
import com.weltatix.jike.network.HttpFactory
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File

object RxQiniu {

  private val uploadManager: UploadManager by lazy {
    // Resume records for interrupted uploads go under the JVM temp directory, or the working
    // directory when that property is unset.
    val recorder = FileRecorder(System.getProperty("java.io.tmpdir", "."))
    // The upload key may be null here, so the generator must accept it
    UploadManager(Configuration.Builder().useHttps(true).recorder(recorder, KeyGenerator { key, file ->
      "${key}_._${StringBuffer(file.absolutePath).reverse()}"
    }).apply {
      // the setting that points the app at a server (see NetworkInitializer) takes uploads there too
      System.getProperty("jellow.server")?.let { useHttps(it.startsWith("https")).zone(FixedZone(arrayOf(it.substringAfter("://") + "/qiniu/upload"))) }
    }.build())
  }

  /**
   * Asks the VIDEO upload endpoint for a token for the given md5 string and emits only its uptoken
   * field.
   */
  private fun fetchTokenByMd5(md5: String): Observable<String> {
    return HttpFactory.newRgHttp(QiniuUptokenResponse::class.java)
        .param("md5", md5)
        .path("/upload/token?uploadType=VIDEO")
        .map { it.uptoken }
  }

  @JvmStatic
  fun getTokenWithPath(imageFilePathList: List<String>): Observable<String> {
    return getTokenWithFileList(imageFilePathList)
  }

  /**
   * type is sent alongside the md5 string, and one token covers the whole list.
   */
  private fun getTokenWithFileList(imagePathList: List<String>, type: String? = null): Observable<String> {
    return md5Obs(imagePathList)
        .flatMap { md5Str ->
          HttpFactory.newRgHttp(QiniuUptokenResponse::class.java)
              .param("md5", md5Str)
              .param("type", type)
              .path("/misc/qiniu_uptoken")
              .map { it.uptoken }
        }
  }

  /**
   * Emits a single string, because buffer waits for one digest per path; two files give their two
   * digests joined by a comma.
   */
  private fun md5Obs(imagePathList: List<String>): Observable<String> {
    return Observable.fromIterable(imagePathList)
        .map { File(it) }
        .flatMap { file ->
          Observable.fromCallable { FileMd5Helper.computeFileMd5(file) }.compose(RxUtils.ioThreadTransformer())
        }
        .buffer(imagePathList.size)
        .map { it.joinToString(",") }
  }

  /**
   * Both files are hashed to obtain the token, but only the compressed file is uploaded.
   */
  fun getTokenForCompressed(sourcePath: String, compressPath: String,
      progressCallback: (percentage: Float) -> Unit): Observable<String> {
    return md5Obs(listOf(sourcePath, compressPath))
        .flatMap { fetchTokenByMd5(it) }
        .flatMap { uploadFile(compressPath, it, progressCallback = progressCallback) }
  }

  private fun uploadFile(filePath: String, token: String, resultKey: String = "key",
      progressCallback: ((percentage: Float) -> Unit)? = null): Observable<String> {
    // Emits the response's key field; a null response or a missing or empty key fails with the
    // upload info's error instead.
    return Single.create<String> { emitter ->
      var cancelled = false
      // Disposing the subscriber sets the flag that the UploadOptions cancellation signal returns,
      // so the running upload is stopped.
      emitter.setCancellable { cancelled = true }
      uploadManager.put(filePath, null, token, { _, info, response ->
        val result = response?.optString(resultKey)?.takeIf { it.isNotEmpty() }
        if (result == null) {
          emitter.onError(IllegalStateException("upload fail error ${info.error}"))
        } else {
          emitter.onSuccess(result)
        }
      }, UploadOptions(null, null, false,
          { _, percent -> progressCallback?.invoke(percent.toFloat()) },
          { cancelled })
      )
    }.toObservable()
        .observeOn(AndroidSchedulers.mainThread())
  }

  @JvmStatic
  fun getTokenWithFile(file: File, type: String? = null): Observable<String> {
    return getTokenWithFileList(listOf(file.absolutePath), type)
        .flatMap { uploadImage(it, file.absolutePath) }
        .map { it.second }
  }

  fun getImageToken(imgPath: String,
      type: String?,
      compress: Boolean,
      progressCallback: (percentage: Float) -> Unit): Observable<String> {
    return getTokenWithFileList(listOf(imgPath), type)
        .flatMap { uploadImage(it, imgPath, compress, progressCallback) }
        .map { it.second }
  }

  @JvmStatic
  fun uploadImage(token: String, imgPath: String,
      compress: Boolean = true,
      progressCallback: ((percentage: Float) -> Unit)? = null): Observable<Pair<String, String>> {
    // With compression, the uploaded file is the compressed one, and its path becomes the first
    // value of the emitted pair.
    val imgObservable = if (!compress) Observable.just(imgPath) else ImageUtil.loadCompressedImage(imgPath)
    return imgObservable.flatMap { path ->
      uploadFile(path, token, progressCallback = progressCallback)
          .map { path to it }
    }
  }

  @JvmStatic
  fun uploadImageList(imageUrlList: List<String>): Observable<List<Pair<String, String>>> {
    // concatMap uploads the images one after another in list order, and buffer emits all pairs as
    // one list once every upload has finished.
    return getTokenWithPath(imageUrlList)
        .flatMap { token ->
          Observable.fromIterable(imageUrlList)
              .concatMap { uploadImage(token, it) }
        }
        .buffer(imageUrlList.size)
  }
}
