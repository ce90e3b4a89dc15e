/*
 * Server-side model of a bounded list of topics, with a limit and a count.
 */
package com.weltatix.jike.data.server.meta

import androidx.annotation.Keep
import com.weltatix.jike.data.server.meta.topic.ToppingTopic

@Keep
class ShortcutsTopping {
    var limit: Int = 0
    var count: Int = 0
    var shortcuts: List<ToppingTopic> = emptyList()
}
