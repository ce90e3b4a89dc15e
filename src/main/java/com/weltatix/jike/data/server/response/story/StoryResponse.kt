/*
 * Single-object response wrapping one Story, preserved from code shrinking by @Keep.
 */
package com.weltatix.jike.data.server.response.story

import androidx.annotation.Keep

import com.weltatix.jike.core.domain.SingleResponse
import com.weltatix.jike.data.server.meta.story.Story

@Keep
class StoryResponse : SingleResponse<Story>()
