/*
 * Turns three nullable visibility flags into one play-or-not decision, and reports it only after
 * all three are set; reset makes it wait again.
 */
package com.weltatix.jike.view.widget.grid.config

import androidx.annotation.Keep

@Keep
class GifPlayState {

    var visibleToUser: Boolean? = null
    var focusInParent: Boolean? = null
    var shown: Boolean? = null

    fun reset() {
        visibleToUser = null
        focusInParent = null
        shown = null
    }

    fun playGifOrNot(onGifUpdateListener: (Boolean) -> Unit) {
        // Any flag still null means nothing is reported yet.
        if (visibleToUser != null && focusInParent != null && shown != null) {
            val result = visibleToUser == true && focusInParent == true && shown == true
            onGifUpdateListener(result)
        }
    }
}
