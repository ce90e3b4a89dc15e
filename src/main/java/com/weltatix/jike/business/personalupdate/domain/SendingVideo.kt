/*
 * Drives one chosen video through compression and then upload until an upload key exists, and
 * hands that key to whoever subscribes to getKeyObs. Subscribing resumes pending compress or
 * upload work and emits the key at once if it is already known. updateVideo and retry start
 * compression, and its success either uploads immediately (on Wi-Fi or with a waiting subscriber)
 * or marks the upload pending. Paths, flags and key are parceled, while the subject, disposables
 * and listener are transient, so onRestoreFromDisk re-marks compression as pending. Each durable
 * change is persisted through SendingPostManager.saveIfStarted.
 */
package com.weltatix.jike.business.personalupdate.domain

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.weltatix.jike.business.personalupdate.create.VideoCompressor
import com.weltatix.jike.business.personalupdate.create.SendingPostManager
import com.weltatix.jike.business.personalupdate.create.UploadStep
import com.weltatix.jike.core.domain.DomainEntity
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.model.api.RxQiniu
import com.weltatix.jike.network.NetworkStatus
import com.weltatix.jike.video.compress.CompressEngine
import com.weltatix.jike.video.compress.VideoCompressQueue

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import java.io.File

@Keep
class SendingVideo() : DomainEntity {

    /**
     * A non-null subject means a caller is waiting for the key; requesting() depends on this to
     * gate progress reports and immediate upload.
     */
    @Transient
    private var keySubject: Subject<String>? = null

    @Transient
    private var compressDisposable: Disposable? = null
    @Transient
    private var uploadDisposable: Disposable? = null

    var videoMeta: VideoMeta? = null
        private set
    /**
     * The compressed output path is reused across compression attempts, and is deleted and nulled
     * after a successful upload.
     */
    private var compressFilePath: String? = null

    private var compressReady = false
    private var pendingCompress = false
    private var pendingUpload = false

    /**
     * Set only by a successful upload; once present, updateVideo and upload just re-emit it
     * instead of doing work.
     */
    internal var key: String? = null

    /**
     * Assigning a listener calls it at once with the current path and key if a video is set;
     * clear() later sends it null.
     */
    @Transient
    var onLoadChangeListener: ((Pair<String, String?>?) -> Unit)? = null
        set(value) {
            field = value
            val meta = videoMeta
            value?.apply {
                meta?.let {
                    this(Pair(it.path, key))
                }
            }
        }

    /**
     * Fields must be read in exactly the order writeToParcel writes them.
     */
    constructor(source: Parcel) : this() {
        videoMeta = source.readParcelable(VideoMeta::class.java.classLoader)
        compressFilePath = source.readString()
        compressReady = source.readByte().toInt() != 0
        pendingCompress = source.readByte().toInt() != 0
        pendingUpload = source.readByte().toInt() != 0
        key = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(videoMeta, flags)
        dest.writeString(compressFilePath)
        dest.writeByte(if (compressReady) 1.toByte() else 0.toByte())
        dest.writeByte(if (pendingCompress) 1.toByte() else 0.toByte())
        dest.writeByte(if (pendingUpload) 1.toByte() else 0.toByte())
        dest.writeString(key)
    }

    fun hasVideo() = videoMeta != null

    /**
     * Each call replaces keySubject, so an observable from an earlier call gets no further
     * emissions. On subscription, an upload runs if compression finished and upload is pending;
     * otherwise compression restarts if pending. tryFinish then emits any existing key.
     */
    fun getKeyObs(): Observable<String> {
        this.keySubject = PublishSubject.create()
        return keySubject!!.hide()
                .doOnSubscribe(Consumer<Disposable> {
                    if (pendingUpload && compressReady) {
                        upload()
                    } else if (pendingCompress && videoMeta != null) {
                        compress()
                    }
                    tryFinish()
                })
    }

    /**
     * Emits the key and completes only when both a subject and a key exist; otherwise it does
     * nothing.
     */
    private fun tryFinish() {
        keySubject?.apply {
            key?.let {
                onNext(it)
                onComplete()
            }
        }
    }

    /**
     * Re-runs updateVideo with the same meta, so state is kept and compress() reuses a finished
     * output.
     */
    fun retry() {
        videoMeta?.apply {
            updateVideo(this)
        }
    }

    /**
     * A different meta (equality ignores mute) clears all prior state, including deleting the old
     * compressed file. The listener is then told the new path with a null key.
     */
    fun updateVideo(videoMeta: VideoMeta) {
        if (key != null) {
            tryFinish()
            return
        }
        if (this.videoMeta != videoMeta) {
            clear()
            this.videoMeta = videoMeta
            onLoadChangeListener?.apply {
                this(Pair(videoMeta.path, key))
            }
        }
        // start compress and wait for network to maybe upload
        compress()
    }

    /**
     * Only sets a flag; compression actually resumes at the next getKeyObs subscription.
     */
    fun onRestoreFromDisk() {
        // handle compress recovery
        pendingCompress = true
    }

    private fun compress() {
        // Wi-Fi or a waiting subscriber triggers upload now; otherwise pendingUpload defers it to
        // a later subscription.
        val onCompressReady = {
            if (NetworkStatus.isWifiAvailable() || requesting()) {
                // upload directly
                upload()
            } else {
                // or pend
                pendingUpload = true
            }
        }

        if (compressReady) {
            onCompressReady()
        } else {
            // Requires videoMeta to be set and throws otherwise.
            compressDisposable = compressInternal(videoMeta!!)
                    .doOnNext(Consumer<Any> {
                        // Persist the ready state before deciding on upload, so a restore does not
                        // compress again.
                        compressReady = true
                        pendingCompress = false
                        onPropertiesChange()
                        onCompressReady()
                    })
                    .doOnError(Consumer<Throwable> {
                        // Marks compression pending so the next subscription retries it; the error
                        // reaches only the current subject, if any.
                        pendingCompress = true
                        keySubject?.apply {
                            onError(it)
                        }
                    })
                    .subscribe()
        }
    }

    private fun compressInternal(meta: VideoMeta): Observable<Any> {
        val outPath: String
        // Reusing the persisted path after deleting stale output keeps the saved path valid; a new
        // path is persisted immediately.
        if (compressFilePath != null) {
            // already exist
            File(compressFilePath!!).deleteRecursively()
            outPath = compressFilePath!!
        } else {
            outPath = VideoCompressor.createTempVideoPath()
            compressFilePath = outPath
            onPropertiesChange()
        }

        val compressSizeLogger = CompressSizeLogger(meta, outPath)

        // The intermediate transfer file is deleted in doFinally, whether compression completes,
        // fails or is disposed.
        val transferPath = VideoCompressor.createTempVideoPath()
        val transferThenClean = FileDeleter(transferPath)

        // Compress progress is reported only while someone is waiting for the key.
        val progressConsumer: (Float) -> Unit = {
            if (requesting()) {
                SendingPostManager.updateProgress(UploadStep.VIDEO_COMPRESS, it)
            }
        }
        return VideoCompressQueue.compress(
                VideoCompressor.createCompressTask(meta, transferPath, outPath),
                progressConsumer
        )
                .doOnNext(compressSizeLogger)
                .doFinally(transferThenClean)
    }

    private fun requesting(): Boolean {
        return keySubject != null
    }

    private fun upload() {
        if (key != null) {
            tryFinish()
            return
        }

        // Requires that compression has produced a file.
        val compressPath = compressFilePath!!


        val preProcess: Observable<String>
        val needClean: String?

        val meta = videoMeta!!
        // Mute videos get their audio stripped into another temp file, which is deleted after a
        // successful upload.
        if (meta.mute) {
            val noAudioPath = VideoCompressor.createTempVideoPath()
            preProcess = CompressEngine.instance.removeAudio(compressPath, noAudioPath)
            needClean = noAudioPath
        } else {
            preProcess = Observable.just(compressPath)
            needClean = null
        }

        // The processed file is uploaded with the original path alongside it, and the emitted
        // string becomes the key; a null meta at this point fails the stream.
        uploadDisposable = preProcess.flatMap(Function<String, Observable<String>> { fp ->
            videoMeta?.path?.let {
                RxQiniu.getTokenForCompressed(it, fp) { p ->
                    if (requesting()) {
                        SendingPostManager.updateProgress(UploadStep.VIDEO_UPLOAD, p)
                    }
                }
            } ?: throw IllegalArgumentException("videoMeta can't be null!")
        })
                .doOnNext(Consumer<String> {
                    Logger.log("Upload success! key $it")
                    // On success, store the key and notify the listener, delete the compressed and
                    // audio-stripped files, then emit the key and persist.
                    key = it
                    onLoadChangeListener?.apply {
                        this(Pair(videoMeta!!.path, key))
                    }
                    pendingUpload = false

                    // 因为已经发送成功了，所以要删除压缩文件
                    compressFilePath?.apply {
                        FileDeleter(this).run()
                    }

                    needClean?.apply {
                        FileDeleter(this).run()
                    }

                    compressFilePath = null
                    tryFinish()
                    onPropertiesChange()
                })
                .doOnError(Consumer<Throwable> {
                    // compressReady stays true, so the next subscription retries only the upload.
                    pendingUpload = true
                    keySubject?.apply {
                        onError(it)
                    }
                })
                .subscribe()
    }

    private fun onPropertiesChange() {
        SendingPostManager.saveIfStarted()
    }

    /**
     * Resets to an empty state. The listener gets null only if a video was set, the compressed
     * file is deleted, in-flight work is disposed, and the subject is dropped so requesting()
     * becomes false.
     */
    fun clear() {
        if (videoMeta != null) {
            videoMeta = null
            this.onLoadChangeListener?.apply {
                this(null)
            }
        }

        compressFilePath?.apply {
            File(this).deleteRecursively()
            compressFilePath = null
        }

        compressReady = false
        pendingCompress = false
        pendingUpload = false
        key = null
        keySubject = null
        compressDisposable?.apply {
            dispose()
            compressDisposable = null
        }
        uploadDisposable?.apply {
            dispose()
            uploadDisposable = null
        }
    }

    companion object {
        @JvmField
        val CREATOR = SendingVideoCreator()
    }

    /**
     * Parcelable creator that builds instances through the Parcel constructor.
     */
    class SendingVideoCreator : Parcelable.Creator<SendingVideo> {
        override fun createFromParcel(parcel: Parcel): SendingVideo {
            return parseVideo(parcel)
        }

        override fun newArray(size: Int): Array<SendingVideo?> {
            return newVideoArray(size)
        }

        fun parseVideo(source: Parcel): SendingVideo {
            return SendingVideo(source)
        }

        fun newVideoArray(size: Int): Array<SendingVideo?> {
            return arrayOfNulls(size)
        }

    }
}
