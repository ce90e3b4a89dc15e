/*
 * Connects an image picker view to a stream of picture path lists for the post editor. The init
 * block binds two view streams to the lifecycle. Picture edits are copied into the subject. Pick
 * requests open the media picker, whose result either goes through setInput as a path list or is
 * handed to onVideoReceiver as a video. setInput updates the view and always emits the list, so
 * getChanges subscribers see both user edits and programmatic input. Because the subject is a
 * PublishSubject, a subscriber sees only emissions made after it subscribes.
 */
package com.weltatix.jike.business.personalupdate.create.ui.input

import androidx.lifecycle.LifecycleOwner
import com.weltatix.jike.business.personalupdate.create.ui.Converter
import com.weltatix.jike.business.personalupdate.create.ui.ImagePickerView
import com.weltatix.jike.business.personalupdate.domain.SendingPicture
import com.weltatix.jike.business.personalupdate.domain.VideoMeta
import com.weltatix.jike.business.picture.model.PictureChoice
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.helper.bindLifecycle
import io.belvinor.android.sdk.collection.contentEquals
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class ImagePickPresenter(
    private val imagePicker: ImagePickerView,
    private val lifecycleOwner: LifecycleOwner,
    private val checker: () -> Boolean,
    private val onVideoReceiver: (video: VideoMeta) -> Unit
) : Converter<List<String>, SendingPicture> {

    private val subject = PublishSubject.create<List<String>>()

    override val output: SendingPicture get() = imagePicker.sendingPicture()

    private var lastValue: List<String> = ArrayList()

    init {
        // toMutableList gives subscribers a new list rather than the instance the view emitted.
        imagePicker.observePictureChanges().bindLifecycle(lifecycleOwner).subscribe { uriList -> subject.onNext(uriList.toMutableList()) }
        imagePicker.observePickRequests().bindLifecycle(lifecycleOwner).subscribe { (activity, showPhoto) ->
            val param = PictureChoice.createWithConfirm(imagePicker.selectedPictures(), imagePicker.sendingPicture().maxCount)
            // The picker's preview is enabled only when the user may upload video.
            param.showPreview = UserManager.getInstance().canUploadVideo()
            Navigator.requestMediaPickBundle(activity, param)
                .doOnSuccess {
                    // A bundle that carries an image list is handled as images and never reaches
                    // the video branch. An empty list still counts, and setInput then clears the
                    // view.
                    val pictureList = it.getStringArrayList("mediaPickList")
                    if (pictureList != null) {
                        setInput(pictureList)
                        return@doOnSuccess
                    }
                    val video = it.getParcelable<VideoMeta>("videoPick")
                    if (video != null) {
                        onVideoReceiver(video)
                    }
                }
                .bindLifecycle(lifecycleOwner)
                .subscribe()
            // The tracking event fires when the picker is launched, not when it returns a result.
            if (showPhoto) {
                ServiceHub.statService.track(PageTrack.FACTORY.of("post_add_media", activity.currentPageName))
            }
        }
    }

    /**
     * An empty list clears the view without consulting checker. A non-empty list is shown only if
     * checker returns true. Either way the list is emitted.
     */
    override fun setInput(t: List<String>) {
        if (t.isNotEmpty()) {
            if (checker()) {
                imagePicker.setPictures(t)
            }
        } else {
            imagePicker.clear()
        }
        subject.onNext(t)
    }

    /**
     * Each list passes through unchanged, and lastValue is left holding the most recent one.
     */
    fun getChanges(): Observable<List<String>> = subject.doOnNext { list -> lastValue.contentEquals(list).also { lastValue = list } }

    fun getUploadMap(): Observable<Map<String, String>> = imagePicker.observeUploadMap()

    // The names the create-post presenter uses.
    fun changes(): Observable<List<String>> = getChanges()

    fun uploadedKeys(): Observable<Map<String, String>> = getUploadMap()
}
