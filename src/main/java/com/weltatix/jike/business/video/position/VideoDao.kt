/*
 * Writes MediableRecord rows and finds one by mediable type and id, or null when absent.
 */
package com.weltatix.jike.business.video.position

import com.weltatix.jike.model.room.ModelWriter
import com.weltatix.jike.video.model.MediableRecord

interface VideoDao : ModelWriter<MediableRecord> {
    fun findRecord(mediableType: String, mediableId: String): MediableRecord?
}
