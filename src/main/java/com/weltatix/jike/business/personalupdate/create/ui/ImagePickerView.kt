package com.weltatix.jike.business.personalupdate.create.ui

import com.weltatix.jike.business.personalupdate.domain.SendingPicture
import com.weltatix.jike.ui.activity.RgGenericActivity
import io.reactivex.Observable

interface ImagePickerView {

    /**
     * Takes the full list, not a delta; observePictureChanges emits lists of the same shape.
     */
    fun setPictures(urls: List<String>)
    fun selectedPictures(): List<String>
    fun sendingPicture(): SendingPicture

    fun observePickRequests(): Observable<Pair<RgGenericActivity<*>, Boolean>>
    fun observeUploadMap(): Observable<Map<String, String>>
    fun observePictureChanges(): Observable<List<String>>

    fun clear()
}
