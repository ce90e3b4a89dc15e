package com.weltatix.jike.view.widget.refer

import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.view.widget.SingleMultiMediaLayout
import io.reactivex.subjects.CompletableSubject

/**
 * Mutable holder filled by ReferFiller. Its defaults stand for an absent message.
 */
class ReferData {
    var content: String = ""
    var topicContent: String? = null

    var deleted: Boolean = false
    var user: User? = null
    /**
     * Returns true when it has put media into the given layout.
     */
    var mediaCondition: ((SingleMultiMediaLayout, CompletableSubject) -> Boolean)? = null
}
