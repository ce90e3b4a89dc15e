/*
 * Audio-focus hook for video; the registry default reports enabled and ignores all listeners.
 */
package com.weltatix.jike.video

import com.weltatix.jike.core.function.ActionCallback

interface VideoAudioFocusHandler {
    fun isAudioFocusEnabled(): Boolean
    fun addPlaybackListener(listener: ActionCallback<Boolean>)
    fun removePlaybackListener(listener: ActionCallback<Boolean>)
}
