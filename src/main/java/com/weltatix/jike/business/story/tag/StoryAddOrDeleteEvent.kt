/*
 * Pairs a story with the isAdd flag for add-or-delete notifications.
 */
package com.weltatix.jike.business.story.tag

import com.weltatix.jike.data.server.meta.story.Story

data class StoryAddOrDeleteEvent(
    val isAdd: Boolean,
    val story: Story
)
