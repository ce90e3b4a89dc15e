/*
 * Holds the intent's values: the constructor ones are fixed, and the three vars are set after
 * construction, starting at null or false. canHideOption is true exactly when topicId is neither
 * null nor empty, and isEmpty ignores topicId.
 */
package com.weltatix.jike.business.personalupdate.create.ui

import android.net.Uri
import com.weltatix.jike.business.personalupdate.domain.SendingOriginalPost

/**
 * What the create-post intent carries: the topic to post in, a shared text, link and images, the
 * draft or topic post to start from, and whether the topic picker opens at once.
 */
class PostInput(val topicId: String?, val text: String?, val link: String?, val imageUris: List<Uri>) {

    var sendingOriginalPost: SendingOriginalPost? = null
    var fromDraft = false
    var pickTopic = false

    /**
     * A post made inside a topic may hide itself from the personal updates, so its options are
     * hidden.
     */
    val canHideOption: Boolean
        get() = !topicId.isNullOrEmpty()

    /**
     * True when nothing was shared: no text, no link and no image.
     */
    fun isEmpty(): Boolean = text.isNullOrEmpty() && link.isNullOrEmpty() && imageUris.isEmpty()
}
