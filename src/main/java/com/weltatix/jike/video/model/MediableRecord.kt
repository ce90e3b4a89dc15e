/*
 * Holds the id, type and timestamp of a video content item, with an empty no-argument form whose
 * fields are filled in later.
 */
package com.weltatix.jike.video.model

import com.weltatix.jike.data.client.ability.VideoContent

class MediableRecord() {
    var mediableId: String = ""
    var mediableType: String = ""
    var timestamp: Long = 0

    constructor(mediable: VideoContent, timestamp: Long) : this() {
        this.mediableId = mediable.id()
        this.mediableType = mediable.type()
        this.timestamp = timestamp
    }
}
