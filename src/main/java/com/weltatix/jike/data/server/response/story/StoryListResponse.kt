/*
 * List response of Story items, preserved from code shrinking by @Keep.
 */
package com.weltatix.jike.data.server.response.story

import androidx.annotation.Keep

import com.weltatix.jike.core.domain.ListResponse
import com.weltatix.jike.data.server.meta.story.Story

@Keep
class StoryListResponse : ListResponse<Story>()
