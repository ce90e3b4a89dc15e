/*
 * Implemented by the screen showing a sent post; statePair holds label text and a colour, and both
 * it and info may be null.
 */
package com.weltatix.jike.business.personalupdate.create.ui

/**
 * The view that shows the state of the post being sent: its status label (text and colour) with
 * the draft info, and whether the draft buttons are enabled and in resend mode.
 */
interface SendingPostView {

    fun setStatusInfo(statePair: Pair<String, Int>?, info: String?)

    fun setDraftState(enabled: Boolean, resend: Boolean)
}
