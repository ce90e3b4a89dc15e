/*
 * Records tap times and shows a toast when the newest five taps span less than 60000 ms. After the
 * toast the list is cleared, so a new run of five taps is needed.
 */
package com.weltatix.jike.business.feed.ui

import com.weltatix.jike.core.toast.Toaster

/**
 * Shows a toast once five taps fall within one minute.
 */
class AddictionGuard {

    private val tapTimes = arrayListOf<Long>()

    fun recordTap() {
        val timeNow = System.currentTimeMillis()
        tapTimes.add(timeNow)
        val tc = tapTimes.size
        if (tc >= 5) {
            val timeBefore = tapTimes[tc - 5]
            if (timeNow - timeBefore < 60000) {
                Toaster.showText("Thanks for being addicted.")
                tapTimes.clear()
            } else {
                // Only the newest four taps are kept, so the next tap is again compared with the
                // fourth tap before it. For example, taps at 0, 10, 20, 30 and 70 s drop the 0 s
                // entry.
                while (tapTimes.size >= 5) tapTimes.removeAt(0)
            }
        }
    }

    companion object {
    }
}
