/*
 * Watches device orientation for an activity and, when the device is held upside down, records a
 * stat event and shows a random emoji toast rotated 180 degrees so it reads upright. The watcher
 * is built once in the constructor. start and stop only enable and disable it, and they do nothing
 * when no watcher was built.
 */
package com.weltatix.jike.ui.activity

import android.app.Activity
import android.widget.Toast
import com.weltatix.jike.business.picture.ui.PictureActivity
import com.weltatix.jike.business.video.ui.activity.videolist.VideoListActivity
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.activity.NoEasterEggActivity
import com.weltatix.jike.core.function.ActionCallback
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.Orientation
import com.weltatix.jike.core.util.OrientationListener
import kotlin.random.Random

class OrientationEasterEgg(activity: Activity) {

    companion object {
        private fun getRandomEmoji() = arrayOf("👀", "⏳", "🙃")[Random.nextInt(3)]
    }

    private var orientationWatcher: OrientationListener? = null

    init {
        // Picture, video list and NoEasterEggActivity screens never get a watcher, so the field
        // stays null for them.
        if (activity !is PictureActivity && activity !is VideoListActivity && activity !is NoEasterEggActivity) {
            orientationWatcher = OrientationListener(activity, false) { orientation ->
                if (orientation === Orientation.PORTRAIT_INVERSE) {
                    ServiceHub.statService.trackEventOnly("portrait_inverse_easter_egg")
                    // The toast view is rotated by 180, which undoes the upside-down device.
                    Toaster.showStyled(getRandomEmoji(), ActionCallback<Toast> { it.view?.rotation = 180f })
                }
            }
        }
    }

    fun start() {
        orientationWatcher?.enable()
    }

    fun stop() {
        orientationWatcher?.disable()
    }
}
