/*
 * Press feedback that sets the view's alpha at once, with no animation; release always sets 1, not
 * whatever alpha the view had before the press.
 */
package com.weltatix.jike.widget.feedback

import android.view.View

/**
 * Dims the view to [pressedAlpha] while it is pressed and restores full opacity on release.
 */
class AlphaTouchFeedback @JvmOverloads constructor(private val pressedAlpha: Float = 0.5f) : TouchCallback {

    override fun onPress(attachedView: View) {
        attachedView.alpha = pressedAlpha
    }

    override fun onRelease(attachedView: View) {
        attachedView.alpha = 1f
    }
}
