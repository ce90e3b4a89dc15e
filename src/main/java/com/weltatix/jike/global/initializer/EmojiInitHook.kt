/*
 * Starts EmojiCompat the first time an activity reaches the foreground, using the cached-font
 * config. It tracks the attempt with two flags on the core EmojiStatus: loaded is set while an
 * attempt is running, and enabled is set once it has succeeded.
 */
package com.weltatix.jike.global.initializer

import android.app.Activity
import android.content.Intent
import androidx.emoji.text.EmojiCompat
import com.weltatix.jike.core.activity.ActivityCallbacks
import com.weltatix.jike.core.activity.ActivityTracker
import com.weltatix.jike.core.click.view.emoji.EmojiConfig as EmojiStatus
import com.weltatix.jike.global.emoji.EmojiConfig

object EmojiInitHook {

    @JvmStatic
    fun registerActivityListener() {
        ActivityTracker.instance.addCallbacks(object : ActivityCallbacks {
            override fun onForeground(activity: Activity, intent: Intent) {
                // After a failure both flags are back to false, so the next foreground event tries
                // again.
                if (EmojiStatus.enabled || EmojiStatus.loaded) {
                    return
                }
                EmojiStatus.loaded = true
                // loaded is set before init, so foreground events arriving during the load return
                // early. With replaceAll false, EmojiCompat replaces only the emoji the system
                // font cannot render.
                EmojiCompat.init(EmojiConfig().setReplaceAll(false)
                        .registerInitCallback(object : EmojiCompat.InitCallback() {
                            override fun onInitialized() {
                                EmojiStatus.enabled = true
                                EmojiStatus.loaded = false
                            }

                            override fun onFailed(error: Throwable?) {
                                EmojiStatus.enabled = false
                                EmojiStatus.loaded = false
                            }
                        }))
            }
        })
    }
}
