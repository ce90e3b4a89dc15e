/*
 * Handles a permission result. When it is true, opens the media picker for the stored option with
 * request code 2. When it is false, does nothing.
 */
package com.weltatix.jike.global

import android.app.Activity
import android.content.Intent
import com.weltatix.jike.business.picture.model.PictureChoice
import com.weltatix.jike.business.picture.ui.MediaPickActivity
import io.reactivex.functions.Consumer

class MediaPickLauncher(private val activity: Activity, private val option: PictureChoice) : Consumer<Any> {
    override fun accept(t: Any) {
        // The cast throws if the emitted value is not a Boolean.
        onResult(t as Boolean)
    }

    private fun onResult(result: Boolean) {
        if (result) {
            val intent = Intent(activity, MediaPickActivity::class.java)
                    .putExtra("mediaPickOption", option)
            Navigator.startActivityForResult(activity, intent, 2)
        }
    }
}
