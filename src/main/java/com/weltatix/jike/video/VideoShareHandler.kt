/*
 * Sharing hook. VideoUtils passes "share" with the message, or "web" with its link URL.
 */
package com.weltatix.jike.video

import android.content.Context

interface VideoShareHandler {
    fun shareVideo(context: Context, dest: String, host: Any?)
}
