/*
 * Press feedback through the view's ViewPropertyAnimator: press animates scaleX and scaleY toward
 * [scale] over 100 ms, and release animates both back to 1 over the same time.
 */
package com.weltatix.jike.widget.feedback

import android.view.View

/**
 * Shrinks the view to [scale] while it is pressed and restores its size on release.
 */
class ScaleTouchFeedback @JvmOverloads constructor(private val scale: Float = 0.9f) : TouchCallback {

    override fun onPress(attachedView: View) {
        // Cancelling first stops a running animation where it is, so the new one starts from the
        // scale reached so far; a quick press-release-press never jumps.
        attachedView.animate().cancel()
        attachedView.animate().scaleX(scale).scaleY(scale).setDuration(DURATION).start()
    }

    override fun onRelease(attachedView: View) {
        attachedView.animate().cancel()
        attachedView.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start()
    }

    private companion object {
        const val DURATION = 100L
    }
}
