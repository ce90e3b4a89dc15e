package com.weltatix.jike.business.personalupdate.create.ui

import com.weltatix.jike.business.personalupdate.domain.SendingVideo
import com.weltatix.jike.business.personalupdate.domain.VideoMeta
import io.reactivex.Observable

interface VideoPickerView {
    fun showVideo(videoMeta: VideoMeta)

    /**
     * Each load change emits the path and upload key pair, not a VideoMeta.
     */
    fun loadChangeObservable(): Observable<Pair<String?, String?>>
    fun closeObservable(): Observable<Any>

    fun clearVideo()
    fun getSendingVideo(): SendingVideo

    // The video presenter's names.
    fun clearClicks(): Observable<Any> = closeObservable()
    fun setVideo(videoMeta: VideoMeta) = showVideo(videoMeta)
    fun infoChanges(): Observable<Pair<String?, String?>> = loadChangeObservable()
}
