/*
 * A VideoView that can also show or hide its play button.
 */
package com.weltatix.jike.video.ui.preview

import com.weltatix.jike.video.ui.VideoView

interface PreviewView : VideoView {

    fun setPlayButtonVisible(visible: Boolean)

}
