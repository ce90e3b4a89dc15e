/*
 * List side of the hand-off: end-of-list state and current target.
 */
package com.weltatix.jike.video.ui.list.touch

import com.weltatix.jike.video.ui.list.contract.VideoPosition

interface ListTouchSource {
    val isAtEnd: Boolean;

    val target: VideoPosition?
}
