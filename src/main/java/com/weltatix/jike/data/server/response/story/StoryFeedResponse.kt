/*
 * List response of StoryFeed entries, preserved from code shrinking by @Keep.
 */
package com.weltatix.jike.data.server.response.story

import androidx.annotation.Keep

import com.weltatix.jike.core.domain.ListResponse
import com.weltatix.jike.data.server.meta.story.StoryFeed

@Keep
class StoryFeedResponse : ListResponse<StoryFeed>()
