/*
 * Pairs an auto-play target with its video content, with equality based only on the identity of
 * the view. Two instances for the same view object are therefore equal whatever their content, and
 * hashCode combines the view's hash with a constant taken from the class name.
 */
package com.weltatix.jike.video.model

import com.weltatix.jike.data.client.ability.VideoContent
import com.weltatix.jike.video.ui.AutoPlayTarget

class VideoViewHost(val view: AutoPlayTarget, val host: VideoContent) {

    override fun equals(other: Any?): Boolean {
        return other is VideoViewHost && view === other.view
    }

    override fun hashCode(): Int {
        return javaClass.simpleName.hashCode() + view.hashCode()
    }
}
