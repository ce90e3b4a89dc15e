package com.weltatix.jike.business.personalupdate.create.ui

import com.weltatix.jike.business.personalupdate.domain.SendingVideo
import com.weltatix.jike.business.personalupdate.domain.VideoMeta
import io.reactivex.Observable

interface VideoPickerView {
    fun setVideoMeta(meta: VideoMeta)

    /**
     * Each selection emits a pair of strings, not a VideoMeta.
     */
    val videoSelections: Observable<Pair<String, String>>
    val clicks: Observable<Any?>

    fun clear()
    fun getSendingVideo(): SendingVideo
}
