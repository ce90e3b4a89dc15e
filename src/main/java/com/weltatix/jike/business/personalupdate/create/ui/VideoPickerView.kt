package com.weltatix.jike.business.personalupdate.create.ui

import com.weltatix.jike.business.personalupdate.domain.SendingVideo
import com.weltatix.jike.business.personalupdate.domain.VideoMeta
import io.reactivex.t

interface VideoPickerView {
    fun setVideoMeta(meta: VideoMeta)

    /**
     * Each selection emits a pair of strings, not a VideoMeta.
     */
    val videoSelections: t<Pair<String, String>>
    val clicks: t<Any?>

    fun clear()
    fun getSendingVideo(): SendingVideo
}
