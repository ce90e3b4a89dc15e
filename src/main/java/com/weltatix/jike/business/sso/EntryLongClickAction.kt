/*
 * On each long-click event, passes the view-platform entry to the callback, then posts the
 * platform's direct share on that view after delay milliseconds.
 */
package com.weltatix.jike.business.sso

import android.view.View
import com.weltatix.jike.business.sso.share.platform.SharePlatform
import io.reactivex.functions.Consumer

internal class EntryLongClickAction<T>(
    val actionLongEntry: (Map.Entry<View, SharePlatform>) -> Unit,
    val entry: Map.Entry<View, SharePlatform>,
    val delay: Int
) : Consumer<T> {
    override fun accept(v: T) {
        actionLongEntry(entry)
        entry.key.postDelayed({ entry.value.shareDirectly() }, delay.toLong())
    }
}
