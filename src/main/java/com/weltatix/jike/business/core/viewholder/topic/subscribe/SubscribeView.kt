/*
 * Lets subscribe logic reach a view and set its subscribed look.
 */
package com.weltatix.jike.business.core.viewholder.topic.subscribe

import android.view.View

interface SubscribeView {
    fun view(): View
    fun setSubscribed(subscribed: Boolean, animated: Boolean)
}
