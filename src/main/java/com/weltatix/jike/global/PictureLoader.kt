/*
 * Rx function that takes a Boolean and returns MediaPicker's Maybe for the stored activity and
 * option.
 */
package com.weltatix.jike.global

import android.app.Activity
import android.os.Bundle
import com.weltatix.jike.business.picture.model.PictureChoice
import io.reactivex.functions.Function
import io.reactivex.Maybe

class PictureLoader(private val activity: Activity, private val option: PictureChoice) : Function<Boolean, Maybe<Bundle>> {

    override fun apply(it: Boolean): Maybe<Bundle> {
        return loadPictureBundle(it)
    }

    /**
     * The flag is never read, so true and false lead to the same call.
     */
    private fun loadPictureBundle(it: Boolean): Maybe<Bundle> {
        return MediaPicker.pickMedia(activity, option)
    }
}
