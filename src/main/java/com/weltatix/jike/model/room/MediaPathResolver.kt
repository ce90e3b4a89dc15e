/*
 * Turns an Audio or a MediaParam into JSON text through JsonUtil, and gives an empty string for
 * null input.
 */
package com.weltatix.jike.model.room

import com.weltatix.jike.business.media.domain.MediaParam
import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.data.server.meta.Audio

class MediaPathResolver {

    fun getAudioPath(audio: Audio?): String {
        return audio?.let { JsonUtil.toJson(it) } ?: ""
    }

    fun getMediaPath(audio: MediaParam?): String {
        return audio?.let { JsonUtil.toJson(it) } ?: ""
    }
}
