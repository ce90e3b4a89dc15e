/*
 * Runs block directly unless status is 0. For status 0 a confirmation dialog is shown first, and
 * block is passed as its callback.
 */
package com.weltatix.jike.business.core.viewholder.topic.subscribe

import android.content.Context
import com.weltatix.jike.helper.showDoubleCheck
import io.belvinor.jellow.R

fun Context.onTopicSubscribe(status: Int = 0, block: () -> Unit) {
    if (status == 0) {
        showDoubleCheck(getString(R.string.unsubscribe_topic_confirm),
                getString(R.string.subscription_menu_cancel_sub), getString(R.string.think_again), { block() })
    } else {
        block()
    }
}
