/*
 * Runs as a plain function: it ends the transition builder via notifyEnd, then runs next, so the
 * builder's end listeners fire before the follow-up step.
 */
package com.weltatix.jike.video.ui.widget

import com.weltatix.jike.video.ui.animation.VideoTransitionParams

/**
 * 先结束过渡, 再执行后续操作
 */
internal class ChainedAction(
    private val builder: VideoTransitionParams.Builder,
    private val next: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        builder.notifyEnd()
        next()
    }
}
