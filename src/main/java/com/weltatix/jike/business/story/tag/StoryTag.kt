/*
 * Bundles a tag's gesture transform and text renderer; reset only drops the renderer's cached
 * bitmap.
 */
package com.weltatix.jike.business.story.tag

data class StoryTag(val tagMoveHandler: StoryTagTransformer, val tagStyle: TagTextRenderer) {

    var isVisible: Boolean = false
    var isDragging: Boolean = false

    fun reset() {
        tagStyle.clearCache()
    }
}
