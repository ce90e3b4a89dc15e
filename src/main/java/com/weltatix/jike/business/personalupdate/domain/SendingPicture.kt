/*
 * Keeps the ordered list of images picked for a post, uploads each one through RxQiniu as it is
 * added, and reports the resulting file keys in image order. Adding images requests a token for
 * the whole list, and TokenUploader uploads every URL that has no stored key yet; each success
 * stores its key in urlFileKeyMap and calls tryUploadFinish. That call emits the keys once every
 * distinct URL has one. Keys reach a caller only through a subject created by getKeysObs; after a
 * failure that subject gets a single batch retry. Only maxCount and imageList are parceled, so a
 * restored picture uploads again when its key stream is subscribed.
 */
package com.weltatix.jike.business.personalupdate.domain

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.weltatix.jike.business.personalupdate.create.SendingPostManager
import com.weltatix.jike.business.personalupdate.create.UploadStep
import com.weltatix.jike.core.domain.DomainEntity
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.model.api.RxQiniu
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.subjects.ReplaySubject
import io.reactivex.subjects.Subject

@Keep
class SendingPicture : DomainEntity {

    /**
     * Set to true each time getKeysObs creates a subject and set to false just before a batch
     * retry starts, so each subject gets at most one retry.
     */
    private var canRetry = false

    @Transient
    private var picFileKeysSubject: Subject<List<Pair<String, String>>>? = null

    @Transient
    private var onKeyReadyListener: ((Map<String, String>) -> Unit)? = null

    /**
     * Holds the distinct URLs. Its size is the number of keys urlFileKeyMap must reach before
     * tryUploadFinish emits.
     */
    private val imageSetForCheck = hashSetOf<String>()
    /**
     * Keyed by image URL. The second value of each pair is the file key that callers receive.
     */
    internal val urlFileKeyMap = hashMapOf<String, Pair<String, String>>()
    internal var occurError = false

    val maxCount: Int

    /**
     * Holds the images in display order. It can contain duplicates when they are added through
     * add().
     */
    internal val imageList: ArrayList<String>
    /**
     * Pending upload per URL, kept so that removing an image can cancel its upload. Not saved with
     * the draft (an upload does not outlive the process): a restored picture starts a new map.
     */
    @Transient
    internal var urlDisposableMap = hashMapOf<String, Disposable>()

    /**
     * Set by onRestoreFromDisk. While it is set, subscribing to the key stream starts a new
     * upload.
     */
    @Transient
    private var restoreFromDisk = false

    constructor(maxCount: Int) {
        this.maxCount = maxCount
        imageList = arrayListOf()
    }

    /**
     * Same as getKeysObs(false), so duplicate images are not filtered.
     */
    val keysObs get() = getKeysObs(false)

    // 点击发送时取得图片上传后的 keys.
    // 如果是草稿的图片已经完成上传，那么此 obs `onNext` 会被立即调用
    fun getKeysObs(distinct: Boolean): Observable<List<String>> {
        // A new ReplaySubject is made on each call, so a subscriber that arrives after the
        // emission still gets the keys. Any earlier subject stops receiving.
        val subject = ReplaySubject.create<List<Pair<String, String>>>()
        // Inside apply, canRetry is still this picture's field. Each new subject re-arms one
        // retry.
        picFileKeysSubject = subject.apply { canRetry = true }
        // Checks the current state when a subscriber arrives. A draft whose keys are all present
        // emits at once, and an earlier error starts the retry.
        return subject.hide().doOnSubscribe {
            SendingPostManager.updateProgress(UploadStep.PICTURE_UPLOAD, -1f)

            if (restoreFromDisk && imageList.isNotEmpty()) {
                startUpload()
            }
            tryUploadFinish()
            tryUploadError()
        }.map {
            if (!distinct) {
                it
            } else {
                // Deduplicates by each pair's first value and keeps the first occurrence. For
                // example, [(a,k1),(a,k2),(b,k3)] becomes keys [k1,k3] and logs one error.
                val imageSet = hashSetOf<String>()
                it.filter {
                    if (imageSet.contains(it.first)) {
                        Logger.instance().error(IllegalArgumentException("Found repeat picture! sendingPicture info: ${this.toString()}"))
                        false
                    } else {
                        imageSet.add(it.first)
                        true
                    }
                }
            }
        }.map(FileKeysMapper)
    }

    /**
     * Reduces each pair to its second value, which is the file key.
     */
    private object FileKeysMapper : Function<List<Pair<String, String>>, List<String>> {
        override fun apply(t: List<Pair<String, String>>): List<String> {
            return t.extractFileKeys()
        }

        private fun List<Pair<String, String>>.extractFileKeys(): List<String> {
            return this.map {
                it.second
            }
        }
    }

    /**
     * Removes every current image that is not in newImages, then appends the new images that are
     * missing. The non-short-circuit `or` ensures the add always runs. Example: [a,b] replaced
     * with [b,c] gives [b,c] and returns true.
     */
    fun replace(newImages: List<String>) = (imageList.toMutableList().apply {
        removeAll(newImages)
        forEach { this@SendingPicture.remove(it) }
    }.isNotEmpty() or addIfAbsent(newImages))

    fun addIfAbsent(newImages: List<String>) = addInternal(newImages, true)

    fun add(newImages: List<String>) = addInternal(newImages, false)

    /**
     * Returns true only if at least one image was added.
     */
    private fun addInternal(newImages: List<String>, removeExist: Boolean): Boolean {
        val tempList = if (removeExist) {
            newImages.toMutableList().apply { this.removeAll(imageList) }
        } else {
            newImages
        }
        // Example: with maxCount 9 and 7 images, adding 4 keeps only the first 2. A full list
        // gives a count of 0 or less, which is clamped to an empty sublist and returns false.
        val availableCount = maxCount - imageList.size
        val addImages = tempList.subList(0, availableCount.coerceIn(0, tempList.size)).takeIf { it.isNotEmpty() }
        addImages?.let {
            addImagesInternal(it)
        }

        return addImages != null
    }

    private fun addImagesInternal(addImages: List<String>) {
        imageList.addAll(addImages)
        imageSetForCheck.addAll(addImages)
        // Runs for every addition. The token covers the whole list, but only URLs with no stored
        // key are uploaded.
        startUpload()
    }

    private fun startUpload() {
        // The empty subscribe handlers swallow the error. Failure is reported only through
        // occurError and tryUploadError.
        RxQiniu.getTokenWithPath(imageList)
            .doOnNext(TokenUploader(this))
            .doOnError(Consumer {
                // error
                occurError = true
                tryUploadError()
            })
            .subscribe({}, {})
    }

    internal fun tryUploadFinish() {
        // Equal sizes mean every distinct URL has a key. Example: [a,b,a] with keys for a and b
        // emits [ka,kb,ka], because keys are read in imageList order. With no images, both sizes
        // are 0, so an empty list is emitted at once.
        if (urlFileKeyMap.size == imageSetForCheck.size) {

            // If getKeysObs has not been called yet, nothing is emitted, but the listener is still
            // notified.
            picFileKeysSubject?.apply {
                val sortedKeys = imageList.mapNotNull {
                    urlFileKeyMap[it]
                }

                onNext(sortedKeys)
                onComplete()
            }
            notifyKeyIfNeed()
        }
    }

    /**
     * Every failing image calls this method. Clearing canRetry first means only the first call
     * starts a batch.
     */
    internal fun tryUploadError() {
        (picFileKeysSubject.takeIf {
            // 只有 picFileKeysSubject 存在 AND 执行失败 AND 可以重试的情况才执行重新上传
            occurError and canRetry
        })?.apply {
            // 发生错误了，在重新上传前必须把该值修改为 false
            canRetry = false
            // The batch result is forwarded into the subject as is; it is not stored in
            // urlFileKeyMap. The listener map pairs each URL with the result entry at the same
            // index.
            RxQiniu.uploadImageList(imageList)
                .doOnNext(SubjectNextConsumer(this))
                .doOnNext {
                    onKeyReadyListener?.let { listener ->
                        val map = hashMapOf<String, String>().apply {
                            imageList.forEachIndexed { index, url ->
                                put(url, it[index].second)
                            }
                        }
                        listener.invoke(map)
                    }
                }
                .doOnError(SubjectErrorConsumer(this))
                .doOnComplete(SubjectCompleteAction(this))
                .subscribe({}, {})
        }
    }

    private class TokenUploader(val picture: SendingPicture) : Consumer<String> {
        override fun accept(t: String?) {
            uploadPending(t!!)
        }

        private fun uploadPending(token: String) {
            // Only URLs without a stored key are uploaded, so images that already succeeded are
            // not sent again.
            val uploadFailureUrls = picture.imageList.filter { !picture.urlFileKeyMap.containsKey(it) }
            for (imageUrl in uploadFailureUrls) {
                picture.urlDisposableMap[imageUrl] = RxQiniu.uploadImage(token, imageUrl)
                    .doOnNext(UploadSuccessConsumer(imageUrl, this, token))
                    .doOnError(UploadErrorConsumer(this, token))
                    .subscribe({}, {})
            }
        }
    }

    /**
     * Starts the batch retry and then disposes every pending single-image upload. The batch covers
     * the whole list.
     */
    private class UploadErrorConsumer(private val uploader: TokenUploader, private val token: String) : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            onUploadError(t!!)
        }

        private fun onUploadError(it: Throwable) {
            uploader.picture.occurError = true
            uploader.picture.tryUploadError()
            uploader.picture.urlDisposableMap.values.forEach { it.dispose() }
        }
    }

    /**
     * Stores the key under the image URL and then checks whether all uploads are now complete.
     */
    private class UploadSuccessConsumer(private val key: String, private val uploader: TokenUploader, private val token: String) : Consumer<Pair<String, String>> {
        override fun accept(fileKey: Pair<String, String>) {
            storeFileKey(fileKey)
        }

        private fun storeFileKey(fileKey: Pair<String, String>) {
            uploader.picture.apply {
                urlFileKeyMap[key] = fileKey
                tryUploadFinish()
            }
        }
    }

    /**
     * This class and the two below forward the batch retry's next, error and complete events into
     * the caller's subject.
     */
    private class SubjectNextConsumer(private val subject: Subject<List<Pair<String, String>>>) : Consumer<List<Pair<String, String>>> {
        override fun accept(t: List<Pair<String, String>>) {
            forwardKeys(t)
        }

        fun forwardKeys(list: List<Pair<String, String>>) {
            subject.onNext(list)
        }
    }

    private class SubjectErrorConsumer(private val subject: Subject<List<Pair<String, String>>>) : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            forwardError(t)
        }

        fun forwardError(t: Throwable) {
            subject.onError(t)
        }
    }

    private class SubjectCompleteAction(private val subject: Subject<List<Pair<String, String>>>) : Action {
        override fun run() {
            subject.onComplete()
        }
    }

    fun remove(index: Int): Boolean {
        // An index outside the list returns false and changes nothing.
        return if (index !in 0 until imageList.size) {
            false
        } else {
            val removedUrl = imageList.removeAt(index).takeIf { it.isNotEmpty() }
            removedUrl?.apply {
                removeImageUrl(this)
            }
            return removedUrl != null
        }
    }

    private fun remove(url: String) {
        if (imageList.remove(url)) {
            removeImageUrl(url)
        }
    }

    /**
     * Upload state is cleared only after the last copy of a URL is gone. Example: removing index 0
     * from [a,b,a] keeps the key for a.
     */
    private fun removeImageUrl(url: String) {
        if (!imageList.contains(url)) {
            urlDisposableMap.remove(url)?.dispose()
            urlFileKeyMap.remove(url)
            imageSetForCheck.remove(url)
        }
    }

    fun isEmpty() = imageList.isEmpty()

    fun imageList() = imageList

    fun indexOf(imageUrl: String) = imageList.indexOf(imageUrl)

    fun size() = imageList.size

    fun clear() {
        // Iterates over a copy because remove(url) changes imageList.
        imageList.toMutableList().forEach(::remove)
    }

    //==========================
    //     implement Parcelable
    //==========================

    private constructor(input: Parcel) {
        // Keys are not parceled. imageSetForCheck is refilled while urlFileKeyMap stays empty, so
        // completion waits for a new upload.
        maxCount = input.readInt()
        imageList = input.createStringArrayList() ?: arrayListOf()
        imageSetForCheck.addAll(imageList)
    }

    /**
     * Must write fields in the same order the parcel constructor reads them.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(maxCount)
        dest.writeStringList(imageList)
    }

    companion object {
        @JvmField
        val CREATOR = SendingPictureCreator()
    }

    class SendingPictureCreator : Parcelable.Creator<SendingPicture> {
        override fun createFromParcel(source: Parcel): SendingPicture = SendingPicture(source)

        override fun newArray(size: Int): Array<SendingPicture?> = arrayOfNulls(size)
    }

    /**
     * This text appears in the duplicate-picture error that getKeysObs logs.
     */
    override fun toString(): String {
        return "SendingPicture{" +
            "maxCount=" + maxCount +
            ", imageList=" + imageList.toTypedArray().contentToString() +
            ", imageSetForCheck=" + imageSetForCheck.toTypedArray().contentToString() +
            ", urlFileKeyMap=" + urlFileKeyMap +
            ", occurError=" + occurError +
            '}'.toString()
    }

    /**
     * Call this after restoring a draft. The next subscription to the key stream then uploads a
     * non-empty list again.
     */
    internal fun onRestoreFromDisk() {
        restoreFromDisk = true
        urlDisposableMap = hashMapOf()
    }

    /**
     * Notifies at once, so keys stored before the listener was set are still delivered.
     */
    fun setOnKeyReadyListener(l: ((Map<String, String>) -> Unit)?) {
        this.onKeyReadyListener = l
        notifyKeyIfNeed()
    }

    private fun notifyKeyIfNeed() {
        // 如果是从缓存读取且全部已经上传，则会进入这个方法。
        // 一直到上传成功且设置了 `onKeyReadyListener`，才会收到回调。
        // 直接收到回调的情况:
        // a. 从缓存读取并全部上传成功且设置 `onKeyReadyListener`，`onKeyReadyListener` 会直接收到回调
        // b. 第一次制作且上传成功并设置 `onKeyReadyListener`, `onKeyReadyListener` 会直接收到回调
        // 接收到回调的情况:
        // a. 从缓存读取但上传尚未完成/上传未完成/上传失败，等待重新上传成功且设置 `onKeyReadyListener` 后会收到回调
        // b. 同上
        // 不会收到回调的情况:
        // 从缓存读取但上传最终失败且无法再上传/未设置 `onKeyReadyListener` 都不会收到回调
        onKeyReadyListener?.apply {
            // This check needs only one stored key. When the listener is set partway through an
            // upload, the map holds only the URLs finished so far.
            takeIf {
                // 最简单的一个条件：确认是否上传完成
                urlFileKeyMap.isNotEmpty()
            }?.let {
                val map = hashMapOf<String, String>().apply {
                    this@SendingPicture.urlFileKeyMap.forEach {
                        put(it.key, it.value.second)
                    }
                }
                invoke(map)
            }
        }
    }
}
