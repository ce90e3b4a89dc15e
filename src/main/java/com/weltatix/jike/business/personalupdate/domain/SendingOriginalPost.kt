/*
 * Holds a post being composed: text, link, pictures, video, topic, place, an optional question
 * draft, and flags for syncing to personal updates. paramsObs turns the post into a request map
 * and adds upload keys only when pictures or a video exist. questionParamsWithoutPic builds the
 * separate map for question posts. The object is Parcelable in a fixed field order that leaves out
 * state, and onRestoreFromDisk passes a restore step on to the picture and video parts.
 */
package com.weltatix.jike.business.personalupdate.domain

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.weltatix.jike.business.personalupdate.create.SendState
import com.weltatix.jike.business.personalupdate.create.ui.widget.imagepick.ImagePickerRvLayout
import com.weltatix.jike.core.domain.DomainEntity
import com.weltatix.jike.data.server.meta.LinkInfo
import com.weltatix.jike.data.server.meta.Poi
import com.weltatix.jike.data.server.meta.topic.Topic
import io.reactivex.Observable
import kotlin.jvm.Transient

@Keep
class SendingOriginalPost : DomainEntity {

    /**
     * Kept out of JVM serialization and also not written to the parcel, so a post read back from a
     * parcel has null state.
     */
    @Transient
    var state: SendState? = null
    var content: String? = null
    var linkInfo: LinkInfo? = null
    var sendingPicture: SendingPicture
    var sendingVideo: SendingVideo
    var topic: Topic? = null
    var poi: Poi? = null
    var questionPreviewData: QuestionPreviewData? = null
    /**
     * Read once through canHidePersonalUpdates(), which clears it.
     */
    private var canHidePersonalUpdates: Boolean = false
    var hidePersonalUpdates: Boolean = false
    var errorWatchDog: Boolean = false

    @JvmOverloads
    constructor(
            content: String?, linkInfo: LinkInfo?,
            sendingPicture: SendingPicture,
            sendingVideo: SendingVideo = SendingVideo()
    ) {
        this.content = content
        this.linkInfo = linkInfo
        this.sendingPicture = sendingPicture
        this.sendingVideo = sendingVideo
    }

    /**
     * Runs the no-argument constructor first, so pictures and video start empty.
     */
    constructor(topic: Topic?, canHidePersonalUpdates: Boolean) : this() {
        this.topic = topic
        this.canHidePersonalUpdates = canHidePersonalUpdates
    }

    /**
     * The topic comes from the question and hiding starts disallowed. The question's pictures are
     * then passed to addIfAbsent on the empty picture set.
     */
    constructor(questionPreviewData: QuestionPreviewData) : this(questionPreviewData.topic, false) {
        this.questionPreviewData = questionPreviewData
        sendingPicture.addIfAbsent(questionPreviewData.pics)
    }

    constructor() {
        sendingPicture = SendingPicture(ImagePickerRvLayout.maxImageCount())
        sendingVideo = SendingVideo()
    }

    /**
     * Plain fields are read when the property is read, while picture and video keys are asked for
     * once the returned chain is subscribed. For example, content "hi" with two pictures and no
     * video gives content, syncToPersonalUpdate, and pictureKeys holding the two keys.
     */
    val paramsObs get() = Observable.just(getParamsWithoutPic())
            .map { it.toMutableMap() }
            .flatMap {
                (if (sendingPicture.isEmpty()) null else sendingPicture)?.getKeysObs(true)
                        ?.map { k: List<String> ->
                            it.apply {
                                put("pictureKeys", k)
                            }
                        } ?: Observable.just(it)

            }
            .flatMap {
                (if (sendingVideo.hasVideo()) sendingVideo else null)?.getKeyObs()?.map { k: String ->
                    it.apply {
                        put("videoKey", k)
                    }
                } ?: Observable.just(it)
            }

    /**
     * syncToPersonalUpdate is always set to the opposite of hidePersonalUpdates. The other keys
     * appear only when their value is present, and empty content counts as absent.
     */
    private fun getParamsWithoutPic(): Map<String, Any> {
        return hashMapOf<String, Any>()
                .also {
                    if (content.isNullOrEmpty().not()) {
                        it["content"] = content!!
                    }
                    linkInfo?.let { linkInfo ->
                        it["linkInfo"] = linkInfo
                    }

                    topic?.let { topic ->
                        it["submitToTopic"] = topic.id
                    }

                    poi?.let { poi ->
                        it["poi"] = poi.payload
                    }

                    it["syncToPersonalUpdate"] = hidePersonalUpdates.not()
                }
    }

    /**
     * Throws if topic or questionPreviewData is null. The topic goes under the key topic rather
     * than submitToTopic. A missing title is sent as an empty string, and missing content is left
     * out.
     */
    val questionParamsWithoutPic: Map<String, Any> get() {
        val topic = topic!!
        val questionPreviewData = questionPreviewData!!
        return hashMapOf<String, Any>()
                .also {
                    it["topic"] = topic.id
                    it["title"] = questionPreviewData.title ?: ""
                    questionPreviewData.content?.let { content ->
                        it["content"] = content
                    }
                    it["syncToPersonalUpdate"] = hidePersonalUpdates.not()
                }
    }

    fun hasQuestionPreview() = questionPreviewData != null

    /**
     * Picks the first available of: non-empty content, the question title, a tag for video,
     * pictures or a titled link, and finally an empty string. For example, empty content with no
     * question and a video gives the video tag.
     */
    fun getInfo(): String {
        return content?.takeIf { it.isNotEmpty() }
                ?: questionPreviewData?.title
                ?: when {
                    sendingVideo.hasVideo() -> "[视频]"
                    sendingPicture.isEmpty().not() -> "[图片]"
                    linkInfo?.title.isNullOrEmpty().not() -> "[链接]"
                    else -> questionPreviewData?.title
                } ?: ""
    }

    fun onRestoreFromDisk() {
        sendingPicture.onRestoreFromDisk()
        sendingVideo.onRestoreFromDisk()
    }

    // The one-time flag is cleared once it has been read.
    fun canHidePersonalUpdates(): Boolean {
        // Returns the old flag ORed with hidePersonalUpdates. With the flag true and hide false,
        // the first call gives true and the next gives false.
        return canHidePersonalUpdates
                .also { canHidePersonalUpdates = false }
                .or(hidePersonalUpdates)
    }

    /**
     * Booleans go out as one byte each, 1 or 0, and the parcel constructor reads everything back
     * in this same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(content)
        dest.writeParcelable(linkInfo, flags)
        dest.writeParcelable(sendingPicture, flags)
        dest.writeParcelable(sendingVideo, flags)
        dest.writeParcelable(topic, flags)
        dest.writeParcelable(poi, flags)
        dest.writeParcelable(questionPreviewData, flags)
        dest.writeByte((if (canHidePersonalUpdates) 1 else 0).toByte())
        dest.writeByte((if (hidePersonalUpdates) 1 else 0).toByte())
        dest.writeByte((if (errorWatchDog) 1 else 0).toByte())
    }

    private constructor(parcel: Parcel) {
        this.content = parcel.readString()
        this.linkInfo = parcel.readParcelable(LinkInfo::class.java.classLoader)
        // A missing picture or video part is replaced by an empty one, so these fields stay
        // non-null.
        this.sendingPicture = parcel.readParcelable(SendingPicture::class.java.classLoader)
                ?: SendingPicture(ImagePickerRvLayout.maxImageCount())
        this.sendingVideo = parcel.readParcelable(SendingVideo::class.java.classLoader)
                ?: SendingVideo()
        this.topic = parcel.readParcelable(Topic::class.java.classLoader)
        this.poi = parcel.readParcelable(Poi::class.java.classLoader)
        this.questionPreviewData = parcel.readParcelable(QuestionPreviewData::class.java.classLoader)
        this.canHidePersonalUpdates = parcel.readByte().toInt() != 0
        this.hidePersonalUpdates = parcel.readByte().toInt() != 0
        this.errorWatchDog = parcel.readByte().toInt() != 0
    }

    companion object CREATOR : Parcelable.Creator<SendingOriginalPost> {
        override fun createFromParcel(source: Parcel): SendingOriginalPost {
            return SendingOriginalPost(source)
        }

        override fun newArray(size: Int): Array<SendingOriginalPost?> {
            return arrayOfNulls(size)
        }
    }

    // Setters as the create-post presenter calls them.
    @JvmName("applyPoi")
    fun setPoi(poi: Poi?) {
        this.poi = poi
    }

    @JvmName("applyTopic")
    fun setTopic(topic: Topic?) {
        this.topic = topic
    }

    @JvmName("applyHidePersonalUpdates")
    fun setHidePersonalUpdates(hide: Boolean) {
        hidePersonalUpdates = hide
    }
}
