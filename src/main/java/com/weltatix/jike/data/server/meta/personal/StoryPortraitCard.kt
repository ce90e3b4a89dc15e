/*
 * Portrait card subtype that wraps an optional Story and a showAnim flag, which is false by
 * default.
 */
package com.weltatix.jike.data.server.meta.personal

import androidx.annotation.Keep
import com.weltatix.jike.data.server.meta.story.Story

@Keep
class StoryPortraitCard : BasePortraitCard() {
    var story: Story? = null
    var showAnim: Boolean = false
}
