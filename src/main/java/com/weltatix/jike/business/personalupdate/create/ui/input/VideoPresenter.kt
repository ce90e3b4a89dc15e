/*
 * Connects the video picker to a stream of chosen videos. setInput and the picker's clear button
 * both push into videoSubject, which is passed on unfiltered, so repeated values still reach
 * subscribers. The sending video and the upload info are read from the picker itself rather than
 * stored here.
 */
package com.weltatix.jike.business.personalupdate.create.ui.input

import androidx.lifecycle.LifecycleOwner
import com.weltatix.jike.business.personalupdate.create.ui.Converter
import com.weltatix.jike.business.personalupdate.create.ui.VideoPickerView
import com.weltatix.jike.business.personalupdate.domain.SendingVideo
import com.weltatix.jike.business.personalupdate.domain.VideoMeta
import com.weltatix.jike.helper.bindLifecycle
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class VideoPresenter(private val videoPicker: VideoPickerView, lifecycleOwner: LifecycleOwner, private val checker: () -> Boolean) : Converter<VideoMeta, SendingVideo> {
    private val videoSubject = PublishSubject.create<VideoMeta>()

    override val output: SendingVideo get() = videoPicker.getSendingVideo()

    init {
        // A clear tap only emits NONE on the stream and does not call clearVideo on the picker,
        // unlike setInput with NONE.
        videoPicker.clearClicks()
                .bindLifecycle(lifecycleOwner)
                .subscribe { videoSubject.onNext(VideoMeta.Const.NONE) }
    }

    override fun setInput(t: VideoMeta) {
        // a real video is only shown when the checker allows it; the empty one clears the picker
        if (t != VideoMeta.Const.NONE) {
            // A video that the checker rejects is not shown, but it is still emitted on the stream
            // below.
            if (checker()) videoPicker.setVideo(t)
        } else videoPicker.clearVideo()
        videoSubject.onNext(t)
    }

    fun observeVideo(): Observable<VideoMeta> {
        return videoSubject
    }

    fun observeVideoInfo() = videoPicker.infoChanges()

    fun hasVideo(): Boolean {
        return output.hasVideo()
    }

    // The names the create-post presenter uses.
    fun updateVideo(video: VideoMeta) = setInput(video)

    fun changes(): Observable<VideoMeta> = observeVideo()

    fun uploadedPathAndKey() = observeVideoInfo()

    val sendingVideo: SendingVideo
        get() = output
}
