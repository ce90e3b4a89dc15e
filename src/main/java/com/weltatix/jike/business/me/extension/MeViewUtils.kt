package com.weltatix.jike.business.me.extension

import android.view.View
import com.weltatix.jike.core.util.DateFormatUtils
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.view.widget.ViewAnimUtils

fun View.animShowOrHide(showing: Boolean) {
    if (showing) {
        ViewAnimUtils.fadeIn(this)
    } else {
        this.visibility = View.GONE
    }
}

// Pads the day count (capped at 9999) so that shorter numbers take a similar width
fun User.joinedStr(): String {
    // Example: 5 days gives "   5   ", 42 gives "  42  ", and 12000 is capped to 9999.
    val idx = minOf(DateFormatUtils.daysBetween(createdAt.millis, System.currentTimeMillis()), 9999).toString()

    val numsStr = when (idx.length) {
        1 -> "   $idx   "
        2 -> "  $idx  "
        else -> " $idx "
    }
    return "Jellow了 $numsStr 天"
}
