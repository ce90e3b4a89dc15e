/*
 * Holds a post draft's text, link, title and picture URIs, plus mutable ready, posting and
 * sending-post state.
 */
package com.weltatix.jike.business.personalupdate.create.ui

import android.net.Uri
import android.text.TextUtils
import com.weltatix.jike.business.personalupdate.domain.SendingOriginalPost

class PersonalUpdateDraft(val text: String?,
                          val linkUrl: String?,
                          val title: String?,
                          val uris: List<Uri>) {
    /**
     * This ignores text and is fixed at construction: text "hi" with no link, title or URIs gives
     * false.
     */
    val hasContent: Boolean = !TextUtils.isEmpty(linkUrl) || uris.isNotEmpty() || !TextUtils.isEmpty(title)
    var isReady: Boolean = false
    var sendingPost: SendingOriginalPost? = null
    var isPosting: Boolean = false

    /**
     * Text alone is enough. Otherwise a topic on sendingPost or on its question preview is needed,
     * and a null sendingPost gives false.
     */
    fun isContentValid(): Boolean {
        return !text.isNullOrEmpty() || (sendingPost?.topic != null
                || sendingPost?.questionPreviewData?.topic != null)
    }
}
