package com.weltatix.jike.global

import android.app.Activity
import android.os.Bundle
import com.weltatix.jike.business.picture.model.PictureChoice
import io.reactivex.functions.Function
import io.reactivex.m

/**
 * Maps a permission result to the media picker stream; the boolean is ignored.
 */
class PictureLoader(private val activity: Activity, private val option: PictureChoice) : Function<Boolean, m<Bundle>> {

    override fun apply(it: Boolean): m<Bundle> {
        return loadPictureBundle(it)
    }

    private fun loadPictureBundle(it: Boolean): m<Bundle> {
        return MediaPicker.instance.pickMedia(activity, option)
    }
}
