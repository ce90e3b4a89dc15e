/*
 * Describes the picture picker the create-post screen drives. It exposes the current selection and
 * sending state, takes full-list updates, and emits Rx streams for list changes, string-to-string
 * key maps and pick requests that carry the activity and a flag. The default methods at the end
 * only forward to the members above under the presenter's names, so implementations supply each
 * behavior once.
 */
package com.weltatix.jike.business.personalupdate.create.ui

import com.weltatix.jike.business.personalupdate.domain.SendingPicture
import com.weltatix.jike.ui.activity.RgGenericActivity
import io.reactivex.Observable

interface ImagePickerView {

    val sendingPicture: SendingPicture
    val images: List<String>

    /**
     * Takes the full list, not a delta; imagesObservable emits lists of the same shape.
     */
    fun setImages(value: List<String>)
    fun clearImages()

    fun imagesObservable(): Observable<List<String>>
    fun keyReadyObservable(): Observable<Map<String, String>>
    fun addPicObservable(): Observable<Pair<RgGenericActivity<*>, Boolean>>

    // The presenter's names.
    fun setPictures(urls: List<String>) = setImages(urls)
    fun selectedPictures(): List<String> = images
    fun sendingPicture(): SendingPicture = sendingPicture
    fun observePickRequests(): Observable<Pair<RgGenericActivity<*>, Boolean>> = addPicObservable()
    fun observeUploadMap(): Observable<Map<String, String>> = keyReadyObservable()
    fun observePictureChanges(): Observable<List<String>> = imagesObservable()
    fun clear() = clearImages()
}
