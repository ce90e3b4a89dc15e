package com.weltatix.jike.business.media.session

import com.weltatix.jike.business.media.domain.MediaContext

/**
 * a snapshot of media player, indicate current player status and settings.
 */
class MediaSnapshot(
        val isEnabled: Boolean,
        val extras: Pair<String, String>?,
        val mediaContexts: List<MediaContext>?
)
