/*
 * On each click event, passes the view-platform entry to the callback, then posts the platform's
 * performShare on that view after delay milliseconds.
 */
package com.weltatix.jike.business.sso

import android.view.View
import com.weltatix.jike.business.sso.share.platform.SharePlatform
import io.reactivex.functions.Consumer

internal class EntryShowAction<T>(
    val actionEntry: (Map.Entry<View, SharePlatform>) -> Unit,
    val entry: Map.Entry<View, SharePlatform>,
    val delay: Int
) : Consumer<T> {
    override fun accept(v: T) {
        actionEntry(entry)
        entry.key.postDelayed({ entry.value.performShare() }, delay.toLong())
    }
}
