/*
 * Maps a log entry's Android priority to a display label and a color resource id, which callers
 * must still resolve to an actual color.
 */
package com.weltatix.jike.watcher.global.room.domain

import android.util.Log
import io.belvinor.jellow.R

fun LogEntity.toLabelAndColor(): Pair<String, Int> {
    val label: String
    val color: Int
    when (priority) {
        Log.DEBUG -> {
            label = "DEBUG"
            color = R.color.jike_blue
        }
        Log.INFO -> {
            label = "INFO"
            color = R.color.jike_green
        }
        Log.WARN -> {
            label = "WARN"
            color = R.color.vivid_yellow_fe
        }
        Log.ERROR -> {
            label = "ERROR"
            color = R.color.jike_red
        }
        else -> {
            label = "VERBOSE"
            color = R.color.jike_text_light_gray
        }
    }

    return Pair(label, color)
}
