package com.weltatix.jike.business.personalupdate.create.ui

import com.weltatix.jike.business.personalupdate.domain.SendingPicture
import com.weltatix.jike.ui.activity.RgGenericActivity
import io.reactivex.Observable

interface ImagePickerView {

    /**
     * Takes the full list, not a delta; pictureUrlsChanges emits lists of the same shape.
     */
    fun setPictureUrls(urls: List<String>)
    fun getPictureUrls(): List<String>
    fun getSendingPicture(): SendingPicture

    fun pickerEvents(): Observable<Pair<RgGenericActivity<*>, Boolean>>
    fun uploadResults(): Observable<Map<String, String>>
    fun pictureUrlsChanges(): Observable<List<String>>

    fun clear()
}
