/*
 * Extension forms that hand the view on to TouchFeedback.attachTouchFeedback; the infix one names
 * no separate view to give the feedback on.
 */
package com.weltatix.jike.widget.feedback

import android.view.View

/**
 * Touches on this view give [feedback] on this view.
 */
infix fun View.attachTouchFeedback(feedback: TouchCallback) {
    TouchFeedback.attachTouchFeedback(this, feedback)
}

/**
 * Touches on this view give [feedback] on [callbackView].
 */
fun View.attachTouchFeedback(callbackView: View, feedback: TouchCallback) {
    TouchFeedback.attachTouchFeedback(this, callbackView, feedback)
}
